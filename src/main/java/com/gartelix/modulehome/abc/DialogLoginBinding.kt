/*
 * Holds the login dialog's account and password inputs, agreement checkbox and text, cancel and
 * login buttons, and the register and forgot links.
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

/** View binding of res/layout/dialog_login.xml. */
class DialogLoginBinding private constructor(val root: View) {
    val etAccount: EditText = root.findViewById(R.id.etAccount)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val cbAgree: CheckBox = root.findViewById(R.id.cbAgree)
    val tvAgreement: TextView = root.findViewById(R.id.tvAgreement)
    val btnCancel: Button = root.findViewById(R.id.btnCancel)
    val btnLogin: Button = root.findViewById(R.id.btnLogin)
    val tvRegister: TextView = root.findViewById(R.id.tvRegister)
    val tvForgot: TextView = root.findViewById(R.id.tvForgot)

    companion object {
        // Always inflates with attachToRoot false, then adds root to parent itself only when
        // attachToParent is true; a null parent skips the add, and root, not parent, is what gets
        // bound.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogLoginBinding(inflater.inflate(R.layout.dialog_login, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
