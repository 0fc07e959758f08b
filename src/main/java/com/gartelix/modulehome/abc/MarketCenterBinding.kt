/*
 * Inflates market_center and looks up its refresh layout, its two lists and its progress bar once,
 * when the binding is built.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartelix.modulehome.R

/** View binding of res/layout/market_center.xml (the game center). */
class MarketCenterBinding private constructor(val root: View) {
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val rvLeftMenu: RecyclerView = root.findViewById(R.id.rvLeftMenu)
    val rvGameList: RecyclerView = root.findViewById(R.id.rvGameList)
    val loadingView: ProgressBar = root.findViewById(R.id.loadingView)

    companion object {
        // As with LayoutInflater.inflate, parent supplies the root's layout params, and
        // attachToParent true also adds the root to that parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MarketCenterBinding(inflater.inflate(R.layout.market_center, parent, attachToParent))
    }
}
