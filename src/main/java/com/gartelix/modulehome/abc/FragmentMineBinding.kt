/*
 * Holds the Mine tab's avatar, login/register text, logout button and function list.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.R

/** View binding of res/layout/fragment_mine.xml. */
class FragmentMineBinding private constructor(val root: View) {
    val avatarImageView: ImageView = root.findViewById(R.id.avatarImageView)
    val loginRegisterTextView: TextView = root.findViewById(R.id.loginRegisterTextView)
    val btnLogout: Button = root.findViewById(R.id.btnLogout)
    /**
     * functionRecyclerView needs an adapter and a layout manager from its user; the binding sets
     * neither.
     */
    val functionRecyclerView: RecyclerView = root.findViewById(R.id.functionRecyclerView)

    companion object {
        // Root is inflated with parent's layout params and added only when attachToParent is true
        // and parent is non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMineBinding(inflater.inflate(R.layout.fragment_mine, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
