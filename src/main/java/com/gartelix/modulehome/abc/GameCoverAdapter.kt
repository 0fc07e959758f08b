package com.gartelix.modulehome.abc

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.gartelix.modulehome.R

/**
 * The game detail's cover images. Items are typed Any: the covers come from Gson as List<Any>
 * (strings in practice), so an item is read with toString.
 */
class GameCoverAdapter(private val ctx: Context, list: MutableList<String>) : BaseQuickAdapter<Any, QuickViewHolder>(list) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_game_cover, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Any?) {
        ImageLoader.instance().loadImage(ctx, holder.getView<ImageView>(R.id.ivCover), item?.toString(), 8)
    }
}
