/*
 * Lists the claiming tips as one text line per item; the list starts empty and is refilled through
 * updateData.
 */
package com.gartelix.modulehome.abc

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.gartelix.modulehome.R

/** The game detail's tips for claiming, one line of text each. */
class DetailTipsAdapter(context: Context) : BaseQuickAdapter<String, QuickViewHolder>(ArrayList()) {
    /**
     * submitList replaces the whole list, so passing an empty list clears the tips.
     */
    fun updateData(list: List<String>) = submitList(list)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_detail_tip, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {
        // A null item sets null text, which shows as an empty line.
        holder.setText(R.id.tvTip, item)
    }
}
