/*
 * Holds the toolbar, swipe-refresh layout and list of the shared recycler screen layout; inflate
 * creates the root, and the constructor looks each view up once.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_base_recycler.xml. */
class ActivityBaseRecyclerBinding private constructor(val root: View) {
    val baseToolbar = TitleBarBinding(root.findViewById(R.id.baseToolbar))
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        // A missing id makes construction throw, because each property is non-null.
        fun inflate(inflater: LayoutInflater) =
            ActivityBaseRecyclerBinding(inflater.inflate(R.layout.activity_base_recycler, null, false))
    }
}
