/*
 * Reads the game bean, account and password that newInstance put into the arguments and shows them
 * in an AlertDialog. The copy button puts both lines on the clipboard and shows a toast, while OK
 * closes the dialog.
 */
package com.gartelix.modulehome.ui.detail

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gartelix.toolbox.api.BaseCommonGameDataBean

/** Shows the game account just claimed: the game's name, the account and the password, with copy. */
class AccountInfoDialog : DialogFragment() {
    companion object {
        fun newInstance(game: BaseCommonGameDataBean?, account: String, password: String) = AccountInfoDialog().apply {
            // Arguments, unlike fields, are restored when the system recreates the fragment, so
            // the dialog rebuilds with the same data.
            arguments = Bundle().apply {
                putSerializable("game", game)
                putString("account", account)
                putString("password", password)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A null game leaves the title with an empty name before 领取成功.
        val game = args.getSerializable("game") as BaseCommonGameDataBean?
        val text = "账号：${args.getString("account")}\n密码：${args.getString("password")}"
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("${game?.gameName ?: ""} 领取成功")
            .setMessage(text)
            .setNeutralButton("复制", null)
            .setPositiveButton("确定", null)
            .create()
        // Set after show, so that copying leaves the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets exactly the message text, with both the account line and the
                // password line.
                clipboard.setPrimaryClip(ClipData.newPlainText("account", text))
                Toast.makeText(requireContext(), "已复制账号密码", Toast.LENGTH_SHORT).show()
            }
        }
        return dialog
    }
}
