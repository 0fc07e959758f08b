package com.gartelix.modulehome.abc

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gartelix.modulehome.R

/**
 * View binding of layout_title_bar, the toolbar that screens include under their own id: root is
 * the included view, found by that id.
 */
class TitleBarBinding(val root: View) {
    val rlTopBar: View = root
    val ivBack: ImageView = root.findViewById(R.id.ivBack)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
}
