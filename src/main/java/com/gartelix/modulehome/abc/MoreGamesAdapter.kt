package com.gartelix.modulehome.abc

import android.content.Context
import com.gartelix.toolbox.api.BaseCommonGameDataBean

/** The "more games" list of the game detail, drawn like the game center's list. */
class MoreGamesAdapter(context: Context) : GameListAdapter(context, ArrayList()) {
    fun updateData(list: List<BaseCommonGameDataBean>) = submitList(list)
}
