package com.gartelix.modulehome.abc

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.gartelix.modulehome.R

/**
 * View binding of layout_service_item, one contact row of the customer service screen, included
 * under its own id: root is the included view, found by that id.
 */
class ServiceItemBinding(val root: View) {
    val tvServiceLabel: TextView = root.findViewById(R.id.tvServiceLabel)
    val tvQqNumber: TextView = root.findViewById(R.id.tvQqNumber)
    val btnCopy: Button = root.findViewById(R.id.btnCopy)
}
