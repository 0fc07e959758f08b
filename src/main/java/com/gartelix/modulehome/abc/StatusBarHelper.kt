package com.gartelix.modulehome.abc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.view.View
import androidx.core.view.WindowCompat

/** Status bar helpers for the edge-to-edge screens. */
object StatusBarHelper {
    private var barHeight = 0

    /** Records the status bar height that getStatusBarHeight() reports (BaseActivity.onCreate). */
    fun init(activity: Activity) {
        barHeight = heightOf(activity.resources)
    }

    /** Adds the status bar height to the view's top padding, so a toolbar sits below the bar. */
    fun setStatusBarPadding(view: View) {
        view.setPadding(
            view.paddingLeft,
            view.paddingTop + heightOf(view.resources),
            view.paddingRight,
            view.paddingBottom
        )
    }

    /** Dark status bar icons, for the light toolbars. */
    fun setStatusBarDarkFontMode(activity: Activity) {
        val window = activity.window
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    }

    /** In px; 0 until init has run. */
    fun getStatusBarHeight(): Int = barHeight

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun heightOf(resources: Resources): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
