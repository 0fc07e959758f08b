package com.gartelix.modulehome.abc

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Tells that claiming is too frequent or that today's claims are used up. */
class ClaimLimitDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("提示")
            .setMessage("领取操作过于频繁或当天领取次数已达上限，请稍后再试")
            .setPositiveButton("确定", null)
            .create()
}
