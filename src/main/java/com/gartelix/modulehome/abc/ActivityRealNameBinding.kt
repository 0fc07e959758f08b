/*
 * Holds the real-name form: a toolbar, name and ID card inputs, and the confirm button, looked up
 * once when inflate builds it.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_real_name.xml. */
class ActivityRealNameBinding private constructor(val root: View) {
    val llToolbar = TitleBarBinding(root.findViewById(R.id.llToolbar))
    /**
     * The binding does no validation; input text is read straight from these EditTexts.
     */
    val etRealName: EditText = root.findViewById(R.id.etRealName)
    val etIdCard: EditText = root.findViewById(R.id.etIdCard)
    val btnConfirm: Button = root.findViewById(R.id.btnConfirm)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityRealNameBinding(inflater.inflate(R.layout.activity_real_name, null, false))
    }
}
