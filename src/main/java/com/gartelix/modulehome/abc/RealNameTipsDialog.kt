/*
 * A plain two-button alert in which only the confirm button does more than close it.
 */
package com.gartelix.modulehome.abc

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gartelix.toolbox.RealNameActivity

/** Asks the user to finish real-name verification before claiming; confirm opens RealNameActivity. */
class RealNameTipsDialog : DialogFragment() {
    /**
     * Cancel has a null listener, so it just closes the alert. Confirm starts RealNameActivity
     * from this fragment's context, and the alert then closes itself.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("提示")
            .setMessage("请先完成实名认证")
            .setNegativeButton("取消", null)
            .setPositiveButton("去认证") { _, _ ->
                startActivity(Intent(requireContext(), RealNameActivity::class.java))
            }
            .create()
}
