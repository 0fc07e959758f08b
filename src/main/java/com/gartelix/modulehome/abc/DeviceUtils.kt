package com.gartelix.modulehome.abc

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.UUID

/** Device ids for the pages' auth info. */
object DeviceUtils {
    private const val KEY_UUID = "device_uuid"

    @SuppressLint("HardwareIds")
    fun getAndroidId(ctx: Context): String =
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The id of this install: made on first call (from oaid when there is one, else random) and
     * kept in the AppConfig.PREFS_NAME prefs, so later calls return the same id.
     */
    fun getUUID(ctx: Context, oaid: String?): String {
        val prefs = PrefsHelper.Builder(ctx).setPrefsName(AppConfig.PREFS_NAME).build()
        val saved = prefs.getString(ctx, KEY_UUID)
        if (saved.isNotEmpty()) {
            return saved
        }
        val uuid = if (oaid.isNullOrEmpty()) UUID.randomUUID() else UUID.nameUUIDFromBytes(oaid.toByteArray())
        prefs.putString(ctx, KEY_UUID, uuid.toString())
        return uuid.toString()
    }

    /** The SIM's subscriber id (IMSI); "" without the phone-state permission or a SIM. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImsi(ctx: Context): String = try {
        telephony(ctx).subscriberId ?: ""
    } catch (e: SecurityException) {
        ""
    }

    /** The SIM operator's name; "" when unknown. */
    fun getCarrierName(ctx: Context): String = try {
        telephony(ctx).simOperatorName ?: ""
    } catch (e: SecurityException) {
        ""
    }

    private fun telephony(ctx: Context) =
        ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
}
