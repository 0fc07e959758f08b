/*
 * Holds the three bottom tabs of the home layout, each as a container, an icon and a label, all
 * found by id once when inflate builds the binding.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_box_module_home.xml: the three bottom tabs. */
class ActivityBoxModuleHomeBinding private constructor(val root: View) {
    /**
     * Each view is cast to its declared type on assignment, so an id bound to a different widget
     * type throws ClassCastException here.
     */
    val rlTabHome: View = root.findViewById(R.id.rlTabHome)
    val rlTabGame: View = root.findViewById(R.id.rlTabGame)
    val rlTabMine: View = root.findViewById(R.id.rlTabMine)
    val ivTabHome: ImageView = root.findViewById(R.id.ivTabHome)
    val ivTabGame: ImageView = root.findViewById(R.id.ivTabGame)
    val ivTabMine: ImageView = root.findViewById(R.id.ivTabMine)
    val tvTabHome: TextView = root.findViewById(R.id.tvTabHome)
    val tvTabGame: TextView = root.findViewById(R.id.tvTabGame)
    val tvTabMine: TextView = root.findViewById(R.id.tvTabMine)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityBoxModuleHomeBinding(inflater.inflate(R.layout.activity_box_module_home, null, false))
    }
}
