package com.gartelix.modulehome.abc

import android.content.pm.ApplicationInfo
import android.os.Build
import com.gartelix.modulehome.MyApp

/** App settings and facts about the build and the device. */
object AppConfig {
    /** The prefs file of the login state, token and caches (MyApp, PrefsHelper users). */
    const val PREFS_NAME = "gartelix_box"
    const val APP_AGREEMENT_URL = "file:///android_asset/files/agreement.html"
    const val APP_PRIVACY_URL = "file:///android_asset/files/privacy.html"

    /** The company that WebActivity reports to its pages. */
    val companyName = "Gartelix"

    /** The device's OAID where an OAID provider sets one; "" until then. */
    var oaid: String = ""

    /** Backend base URL: the Java system property app.baseUrl, default http://127.0.0.1:8080/. */
    val baseUrl: String
        get() = System.getProperty("app.baseUrl", "http://127.0.0.1:8080/")

    /** True when the application is built debuggable (FLAG_DEBUGGABLE). */
    fun isDebug(): Boolean =
        (MyApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** True on the SDK's emulator images (generic/goldfish/ranchu builds). */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" ||
            Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk")
}
