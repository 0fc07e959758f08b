package com.gartelix.modulehome.abc

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.gartelix.modulehome.R
import com.gartelix.modulehome.datas.GameCategoryBean

/** The game center's left menu: tag names, the selected one in the primary colour (the first at start). */
class TagListAdapter(context: Context, list: List<GameCategoryBean>) :
    BaseQuickAdapter<GameCategoryBean, QuickViewHolder>(list) {
    private var selectedPosition = 0

    /** Marks the tag at [position] as selected and redraws the old and the new one. */
    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_tag, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: GameCategoryBean?) {
        holder.setText(R.id.tvTagName, item?.name)
            .setTextColorRes(R.id.tvTagName, if (position == selectedPosition) R.color.primary else R.color.color666)
    }
}
