package com.gartelix.modulehome.abc

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.gartelix.toolbox.dialogs.DialogUtils

/**
 * The privacy-policy dialog of the first start. Its text links 《用户协议》 and 《隐私政策》;
 * "同意" calls listener.onConfirmClick(null), "不同意" listener.onCancelClick(). Back and
 * outside touches do not close it.
 */
class PrivacyPolicyDialog : DialogFragment() {
    /** Held by this instance only: a dialog the system recreates without start() has none. */
    private var listener: OnDialogClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val padding = (20 * resources.displayMetrics.density).toInt()
        val textView = TextView(requireContext()).apply {
            setPadding(padding, padding, padding, 0)
            text = "欢迎使用本应用！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读《用户协议》" +
                "和《隐私政策》，点击“同意”即表示您已阅读并同意上述协议的全部内容。"
        }
        DialogUtils.setupAgreementLinks(textView)
        return AlertDialog.Builder(requireContext())
            .setTitle("用户协议与隐私政策")
            .setView(textView)
            .setPositiveButton("同意") { _, _ -> listener?.onConfirmClick(null) }
            .setNegativeButton("不同意") { _, _ -> listener?.onCancelClick() }
            .create()
    }

    companion object {
        fun start(activity: AppCompatActivity, listener: OnDialogClickListener): DialogFragment = PrivacyPolicyDialog().apply {
            this.listener = listener
            isCancelable = false
        }
    }
}
