package com.gartelix.modulehome.abc

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

/** Other installed apps. */
object AppUtils {
    fun isAppInstalled(ctx: Context, pkg: String): Boolean = try {
        ctx.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Starts pkg's launcher activity; does nothing when it has none. */
    fun launchIntentPackage(activity: Activity, pkg: String) {
        activity.packageManager.getLaunchIntentForPackage(pkg)?.let { activity.startActivity(it) }
    }
}
