package com.gartelix.modulehome.abc

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** The dialog shown when the user refuses the privacy policy. */
object PrivacyRefuseDialog {
    /** "查看协议" calls listener.onConfirmClick(null), "退出应用" listener.onCancelClick(). */
    fun show(activity: AppCompatActivity, listener: OnDialogClickListener) {
        AlertDialog.Builder(activity)
            .setTitle("温馨提示")
            .setMessage("您需要同意《用户协议》和《隐私政策》后才能使用本应用。")
            .setCancelable(false)
            .setPositiveButton("查看协议") { _, _ -> listener.onConfirmClick(null) }
            .setNegativeButton("退出应用") { _, _ -> listener.onCancelClick() }
            .show()
    }
}
