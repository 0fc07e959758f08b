package com.gartelix.modulehome.abc

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.gartelix.modulehome.MyApp

/** Short toasts; a null message (e.g. no response after a transport error) shows none. */
object ToastUtils {
    fun toast(ctx: Context, msg: String?) {
        if (msg == null) return
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }

    /** On the application context, for callers without a screen at hand. */
    fun toast(msg: String?) {
        toast(MyApp.getInstance(), msg)
    }
}


/** A short toast on this fragment's context. */
fun Fragment.toast(msg: String?) {
    ToastUtils.toast(requireContext(), msg)
}
