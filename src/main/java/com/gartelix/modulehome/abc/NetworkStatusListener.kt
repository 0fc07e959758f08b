package com.gartelix.modulehome.abc

/** Hears NetworkChangeReceiver's connectivity changes. */
interface NetworkStatusListener {
    fun onNetworkStatusChanged(isConnected: Boolean)
}
