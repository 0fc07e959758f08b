package com.gartelix.modulehome.abc

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** One modal progress dialog shown while a request runs. */
object LoadingDialog {
    private var dialog: Dialog? = null
    private var host: Activity? = null

    /** Shows the dialog on ctx (an Activity), replacing one that still shows. */
    fun show(ctx: Context) {
        dismiss()
        host = ctx as? Activity
        dialog = Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val padding = (24 * ctx.resources.displayMetrics.density).toInt()
            setContentView(ProgressBar(ctx).apply { setPadding(padding, padding, padding, padding) })
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * Hides the dialog; does nothing when none shows. A dialog whose activity is destroyed went
     * with its window, so it is only dropped.
     */
    fun dismiss() {
        val shown = dialog ?: return
        dialog = null
        if (shown.isShowing && host?.isDestroyed != true) {
            shown.dismiss()
        }
        host = null
    }
}
