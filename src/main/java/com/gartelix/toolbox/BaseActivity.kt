/*
 * Base class for the app's activities. onCreate sets up StatusBarHelper, turns on edge-to-edge
 * drawing and registers a NetworkChangeReceiver for connectivity broadcasts, and onDestroy
 * unregisters it, so the two calls pair over the activity's life. The activity itself is passed to
 * the receiver as its NetworkStatusListener. Subclasses call applyWindowInsets to pad a root view
 * for the system bars. The status bar font mode is reapplied whenever the window gains focus.
 */
package com.gartelix.toolbox

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.gartelix.core.receiver.NetworkChangeReceiver
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.NetworkStatusListener

abstract class BaseActivity : AppCompatActivity(),NetworkStatusListener {
    companion object {
        /**
         * The reified T lets callers write start<SomeActivity>(activity) without a class literal;
         * it builds an explicit Intent for T and starts it from the given activity.
         */
        inline fun <reified T : Activity> start(requireContext: Activity) {
            requireContext.startActivity(Intent(requireContext, T::class.java))
        }
    }

    /**
     * This is lateinit: it is set in onCreate and read in onDestroy, so it must not be touched
     * before onCreate runs.
     */
    private lateinit var networkChangeReceiver: NetworkChangeReceiver


    /**
     * Empty default; subclasses override it to react to connectivity changes reported through this
     * listener.
     */
    override fun onNetworkStatusChanged(isConnected: Boolean) {
    }

    /**
     * 应用 WindowInsets 到根视图
     */
    fun applyWindowInsets(view: View, top: Int? = 0) {
        // The listener runs on every insets dispatch, so the padding follows bar changes such as
        // rotation; returning the insets unchanged lets child views receive them too.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // With the default top of 0 the top padding stays 0; with null or any other value it
            // becomes systemBars.top, so top = 5 still gives the full bar height.
            v.setPadding(systemBars.left, if (top != null && top == 0) top else systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }
    private fun isDarkMode(): Boolean {
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
    }
    private fun makeStatusBarTransparent() {
        val window: Window = getWindow()
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        val options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = options
    }
    private fun setStatusBarTextColor(dark: Boolean) {
        val decorView = window.decorView
        if (dark) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.init(this)
        // 沉浸式
        this.enableEdgeToEdge()
        // super.onCreate must come first; the receiver is built with this activity as its listener
        // before it is registered.
        networkChangeReceiver = NetworkChangeReceiver(this)
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkChangeReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkChangeReceiver)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // This runs each time focus returns, for example after a dialog closes, so the font
            // mode is applied again if something changed it.
            StatusBarHelper.setStatusBarDarkFontMode(this)
        }

    }


}
