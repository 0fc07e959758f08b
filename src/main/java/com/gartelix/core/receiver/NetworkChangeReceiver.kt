/*
 * On each broadcast it is registered for, rechecks network availability and reports the result to
 * an optional listener. When offline, it also shows a dialog whose positive button opens the
 * wireless settings screen.
 */
package com.gartelix.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.gartelix.modulehome.abc.NetworkStatusListener
import com.gartelix.modulehome.abc.NetworkUtil

class NetworkChangeReceiver(
    private val listener: NetworkStatusListener? = null
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val isConnected = NetworkUtil.isNetworkAvailable(context)
        // The listener hears both true and false; when it is null, this step is skipped and losing
        // the network only shows the dialog.
        listener?.onNetworkStatusChanged(isConnected)
        if (!isConnected) {
            showNetworkAlert(context)
        }
    }

    private fun showNetworkAlert(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("网络连接失败")
            .setMessage("当前网络未连接，请检查网络设置。")
            .setPositiveButton("去设置") { _, _ ->
                context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}
