package com.gartelix.modulehome

/** Resource ids under the names the screens use: A_2 colours, C view ids, E drawables. */
object A {
    object A_2 {
        val primary = R.color.primary
        val color666 = R.color.color666
    }

    object C {
        val fl_container = R.id.fl_container
        val main = R.id.main
    }

    object E {
        val icon_home_selected = R.drawable.icon_home_selected
        val icon_home_unselected = R.drawable.icon_home_unselected
        val icon_game_list_selected = R.drawable.icon_game_list_selected
        val icon_game_list_unselected = R.drawable.icon_game_list_unselected
        val icon_mine_selected = R.drawable.icon_mine_selected
        val icon_mine_unselected = R.drawable.icon_mine_unselected
        val ic_home_audit2 = R.drawable.ic_home_audit2
    }
}
