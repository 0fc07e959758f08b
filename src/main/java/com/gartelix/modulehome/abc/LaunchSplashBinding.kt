/*
 * Inflates launch_splash with no parent and keeps only its root view; it exposes no child views.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import com.gartelix.modulehome.R

/** View binding of res/layout/launch_splash.xml. */
class LaunchSplashBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            LaunchSplashBinding(inflater.inflate(R.layout.launch_splash, null, false))
    }
}
