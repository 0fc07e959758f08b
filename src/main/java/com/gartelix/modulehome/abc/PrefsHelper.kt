package com.gartelix.modulehome.abc

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file, named through Builder. Every helper of the same name reaches the
 * same file, and a write reaches the change listeners registered on it.
 */
class PrefsHelper private constructor(private val prefsName: String) {

    fun getPreferences(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /** The string under key, "" when absent. */
    fun getString(ctx: Context, key: String): String = getPreferences(ctx).getString(key, "") ?: ""

    fun putString(ctx: Context, key: String, value: String?) {
        getPreferences(ctx).edit().putString(key, value).apply()
    }

    fun getBoolean(ctx: Context, key: String, defValue: Boolean = false): Boolean =
        getPreferences(ctx).getBoolean(key, defValue)

    fun putBoolean(ctx: Context, key: String, value: Boolean) {
        getPreferences(ctx).edit().putBoolean(key, value).apply()
    }

    /** `Builder(ctx).setPrefsName(name).build()`; without a name the file is named after the package. */
    class Builder(private val ctx: Context) {
        private var prefsName: String? = null

        fun setPrefsName(name: String): Builder {
            prefsName = name
            return this
        }

        fun build(): PrefsHelper = PrefsHelper(prefsName ?: ctx.packageName)
    }
}
