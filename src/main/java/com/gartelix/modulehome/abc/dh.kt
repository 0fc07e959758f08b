package com.gartelix.modulehome.abc

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.gartelix.toolbox.CustomerServiceCenterActivity

/**
 * The customer service screen's insets listener: hands the root view to
 * CustomerServiceCenterActivity.onApplyInsets (bars on left, right and bottom, top 0). The one
 * caller passes 0, which selects nothing.
 */
class dh(@Suppress("UNUSED_PARAMETER") kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat =
        CustomerServiceCenterActivity.onApplyInsets(v, insets)
}
