/*
 * Holds the phone sheet shared by register and forgot-password: phone, code and password inputs,
 * the get-code and submit buttons, the agreement checkbox and text, and the back title.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.gartelix.modulehome.R

/** View binding of res/layout/dialog_register.xml (register and forgot-password sheets). */
class DialogRegisterBinding private constructor(val root: View) {
    val etPhone: EditText = root.findViewById(R.id.etPhone)
    val etCode: EditText = root.findViewById(R.id.etCode)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val cbAgree: CheckBox = root.findViewById(R.id.cbAgree)
    val btnGetCode: Button = root.findViewById(R.id.btnGetCode)
    val btnRegister: Button = root.findViewById(R.id.btnRegister)
    val tvTitleBack: TextView = root.findViewById(R.id.tvTitleBack)
    val tvAgreement: TextView = root.findViewById(R.id.tvAgreement)

    companion object {
        // Inflates against parent for its layout params but without attaching; root is added to
        // parent only when attachToParent is true and parent is non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogRegisterBinding(inflater.inflate(R.layout.dialog_register, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
