/*
 * Holds every view of the game detail screen: header, description and info lines, two lists, an
 * empty-state view, the buy and customer-service buttons, and the included tips block, all looked
 * up once when inflate builds it.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.R
import com.gartelix.toolbox.common.CommonEmptyView

/** View binding of res/layout/activity_game_detail.xml. */
class ActivityGameDetailBinding private constructor(val root: View) {
    val detailToolbar = TitleBarBinding(root.findViewById(R.id.detailToolbar))
    val ivGameIconDetail: ImageView = root.findViewById(R.id.ivGameIconDetail)
    val tvGameNameDetail: TextView = root.findViewById(R.id.tvGameNameDetail)
    val tvGameNameDetailInfo: TextView = root.findViewById(R.id.tvGameNameDetailInfo)
    val tvGameDesc: TextView = root.findViewById(R.id.tvGameDesc)
    val tvGameTypeDetailInfo: TextView = root.findViewById(R.id.tvGameTypeDetailInfo)
    val tvGameServerDetailInfo: TextView = root.findViewById(R.id.tvGameServerDetailInfo)
    /**
     * rvGameCoversDetail and rvDetailMoreGames are separate RecyclerViews, so each needs its own
     * adapter and layout manager.
     */
    val rvGameCoversDetail: RecyclerView = root.findViewById(R.id.rvGameCoversDetail)
    val rvDetailMoreGames: RecyclerView = root.findViewById(R.id.rvDetailMoreGames)
    val commonEmptyView: CommonEmptyView = root.findViewById(R.id.commonEmptyView)
    val btnBuy: View = root.findViewById(R.id.btnBuy)
    val llCustomService: View = root.findViewById(R.id.llCustomService)
    /**
     * The include's id gives the tips root, and DetailTipsBinding finds its list inside that root.
     */
    val tipsView = DetailTipsBinding(root.findViewById(R.id.tipsView))

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityGameDetailBinding(inflater.inflate(R.layout.activity_game_detail, null, false))
    }
}
