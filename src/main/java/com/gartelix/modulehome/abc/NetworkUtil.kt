package com.gartelix.modulehome.abc

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /** True when the active network is connected (the state CONNECTIVITY_CHANGE broadcasts). */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
