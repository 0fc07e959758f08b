/*
 * Builds an AlertDialog whose two buttons forward to the listener given when the fragment is
 * created.
 */
package com.gartelix.modulehome.abc

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The log-off confirmation: confirm calls onConfirmClick(null), cancel calls onCancelClick(). */
class LogOffConfirmDialog : DialogFragment() {
    /**
     * Not kept in arguments, so a fragment the system recreates has no listener, and its buttons
     * then only close it.
     */
    private var listener: OnDialogClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("确认注销")
            .setMessage("注销后账号及其数据将被删除且无法恢复，确定注销吗？")
            .setPositiveButton("确定注销") { _, _ -> listener?.onConfirmClick(null) }
            .setNegativeButton("取消") { _, _ -> listener?.onCancelClick() }
            .create()

    companion object {
        // Only creates the fragment; the caller still has to show it.
        fun showDialog(listener: OnDialogClickListener): DialogFragment = LogOffConfirmDialog().also { it.listener = listener }
    }
}
