/*
 * Holds the privacy and safety screen's toolbar and its log-off row, found by id once when inflate
 * builds it.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_privacy_safe.xml. */
class ActivityPrivacySafeBinding private constructor(val root: View) {
    val privacySafeBar = TitleBarBinding(root.findViewById(R.id.privacySafeBar))
    val rlLogOff: View = root.findViewById(R.id.rlLogOff)

    companion object {
        // Inflates with no parent, so the caller attaches root.
        fun inflate(inflater: LayoutInflater) = ActivityPrivacySafeBinding(inflater.inflate(R.layout.activity_privacy_safe, null, false))
    }
}
