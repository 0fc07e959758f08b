/*
 * Holds the home tab's banner image, two lists and an empty-state view, built from a root that
 * inflate creates and may attach.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.R
import com.gartelix.toolbox.common.CommonEmptyView

/** View binding of res/layout/fragment_home.xml. */
class FragmentHomeBinding private constructor(val root: View) {
    val ivBanner: ImageView = root.findViewById(R.id.ivBanner)
    val rvWelfare: RecyclerView = root.findViewById(R.id.rvWelfare)
    val rvHot: RecyclerView = root.findViewById(R.id.rvHot)
    val commonEmptyView: CommonEmptyView = root.findViewById(R.id.commonEmptyView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            // Passing parent with attachToRoot false applies parent's layout params to root
            // without adding it.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            // From a fragment's onCreateView this must be false, because the framework adds the
            // returned root to the container itself.
            if (attachToParent) parent?.addView(root)
            return FragmentHomeBinding(root)
        }
    }
}
