/*
 * Binds each game bean to an item_game row; HomeFragment uses it directly and MoreGamesAdapter
 * subclasses it, which is why the class is open.
 */
package com.gartelix.modulehome.abc

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.gartelix.modulehome.R
import com.gartelix.toolbox.api.BaseCommonGameDataBean

/** A list of games (res/layout/item_game.xml): icon, name, type and description. */
open class GameListAdapter(private val ctx: Context, list: List<BaseCommonGameDataBean>) :
    BaseQuickAdapter<BaseCommonGameDataBean, QuickViewHolder>(list) {

    /**
     * There is a single view type, so every row inflates item_game.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_game, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: BaseCommonGameDataBean?) {
        ImageLoader.instance().loadImage(ctx, holder.getView<ImageView>(R.id.ivGameIcon), item?.gameIcon, 8)
        // A null item clears all three texts. The description falls back to gameDesc only when
        // smalltext is null, so an empty smalltext still wins.
        holder.setText(R.id.tvGameName, item?.gameName)
            .setText(R.id.tvGameType, item?.game_type)
            .setText(R.id.tvGameDesc, item?.smalltext ?: item?.gameDesc)
    }
}
