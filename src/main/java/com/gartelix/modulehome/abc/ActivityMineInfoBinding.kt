/*
 * Holds the personal info screen's toolbar and four tappable rows, each typed as a plain View that
 * takes a click listener.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_mine_info.xml. */
class ActivityMineInfoBinding private constructor(val root: View) {
    val personalToolbar = TitleBarBinding(root.findViewById(R.id.personalToolbar))
    /**
     * The rows are typed View, so their inner texts cannot be reached through this binding.
     */
    val llRealName: View = root.findViewById(R.id.llRealName)
    val llUpdatePhone: View = root.findViewById(R.id.llUpdatePhone)
    val llUpdatePassword: View = root.findViewById(R.id.llUpdatePassword)
    val llLogOff: View = root.findViewById(R.id.llLogOff)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMineInfoBinding(inflater.inflate(R.layout.activity_mine_info, null, false))
    }
}
