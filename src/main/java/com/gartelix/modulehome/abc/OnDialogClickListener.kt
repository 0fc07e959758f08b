package com.gartelix.modulehome.abc

/** What a dialog reports: confirm (with the dialog's result, if any) or cancel. */
interface OnDialogClickListener {
    fun onConfirmClick(data: Any?)
    fun onCancelClick()
}
