/*
 * Holds the account record screen's toolbar and list, each found by id once from the view that
 * inflate creates.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_account_record.xml. */
class AccountRecordBinding private constructor(val root: View) {
    val commonToolbar = TitleBarBinding(root.findViewById(R.id.commonToolbar))
    val accountRecyclerView: RecyclerView = root.findViewById(R.id.accountRecyclerView)

    companion object {
        // Inflates with no parent, so the caller must attach root itself, for example with
        // setContentView.
        fun inflate(inflater: LayoutInflater) =
            AccountRecordBinding(inflater.inflate(R.layout.activity_account_record, null, false))
    }
}
