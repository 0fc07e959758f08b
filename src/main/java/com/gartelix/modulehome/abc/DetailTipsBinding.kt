package com.gartelix.modulehome.abc

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.R

/** View binding of layout_detail_tips, included in the game detail under its own id: root is that view. */
class DetailTipsBinding(val root: View) {
    val rvDetailTipsInfo: RecyclerView = root.findViewById(R.id.rvDetailTipsInfo)
}
