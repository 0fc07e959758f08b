/*
 * Holds the log-off screen's toolbar, agreement checkbox, policy text and next button, found by id
 * once when inflate builds it.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_log_off.xml. */
class ActivityLogOffBinding private constructor(val root: View) {
    val logoffTitleBar = TitleBarBinding(root.findViewById(R.id.logoffTitleBar))
    /**
     * Nothing here links btnNext to checkboxAgree; enabling the button on agreement has to be
     * wired by the screen.
     */
    val btnNext: Button = root.findViewById(R.id.btnNext)
    val checkboxAgree: CheckBox = root.findViewById(R.id.checkboxAgree)
    val tvContentLogoffPolicy: TextView = root.findViewById(R.id.tvContentLogoffPolicy)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLogOffBinding(inflater.inflate(R.layout.activity_log_off, null, false))
    }
}
