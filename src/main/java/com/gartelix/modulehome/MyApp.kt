package com.gartelix.modulehome

import android.app.Application
import android.content.SharedPreferences
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.ServiceLocator

/**
 * The application. Its cache is the AppConfig.PREFS_NAME prefs file, the same file the screens
 * open through PrefsHelper, so their has_login listeners hear what is written here.
 */
class MyApp : Application() {

    /** The helper of the AppConfig.PREFS_NAME file; set in onCreate. */
    @JvmField
    var sharedPreferencesHelper: PrefsHelper? = null

    /** The LeadApiService proxy from ServiceLocator (callers cast it). */
    val service: Any by lazy { ServiceLocator.getInstance().getService(LeadApiService::class.java) }

    override fun onCreate() {
        super.onCreate()
        current = this
        sharedPreferencesHelper = PrefsHelper.Builder(this).setPrefsName(AppConfig.PREFS_NAME).build()
    }

    fun getSharedPreferencesHelper(): PrefsHelper? = sharedPreferencesHelper

    private fun prefs(): SharedPreferences = sharedPreferencesHelper!!.getPreferences(this)

    /** The string under key, "" when absent. */
    fun getCacheData(key: String): String = prefs().getString(key, "") ?: ""

    /**
     * Stores value under key: Booleans and Longs as their own type (so has_login reads back with
     * getBoolean), null removes the key, anything else is stored as its text.
     */
    fun putCacheData(key: String, value: Any?) {
        val editor = prefs().edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getCacheBoolData(key: String): Boolean = prefs().getBoolean(key, false)

    /** The Long under key, 0 when absent. */
    fun getCacheLongDta(key: String): Long = prefs().getLong(key, 0L)

    fun putCacheLongData(key: String, value: Long) {
        putCacheData(key, value)
    }

    /**
     * Logout: drops the cached user, token, real-name data and phone, and sets has_login false, so
     * its listeners hear the change.
     */
    fun cleanUserInfo() {
        prefs().edit()
            .remove("user_info")
            .remove("TOKEN")
            .remove("Real_name")
            .remove("id_number")
            .remove("cache_phone")
            .putBoolean("has_login", false)
            .apply()
    }

    companion object {
        private var current: MyApp? = null

        /** The running application, set in onCreate; also reached as getInstance(). */
        @get:JvmName("instance")
        val instance: MyApp
            get() = current!!

        fun getInstance(): MyApp = instance
    }
}
