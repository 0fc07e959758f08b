package com.gartelix.modulehome.abc

import android.app.Activity
import androidx.core.splashscreen.SplashScreen

/** core-splashscreen's installSplashScreen, which it offers only as an Activity extension. */
object SplashScreenHelper {
    fun installSplashScreen(activity: Activity): SplashScreen = with(SplashScreen) { activity.installSplashScreen() }
}
