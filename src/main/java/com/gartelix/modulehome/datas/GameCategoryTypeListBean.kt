/*
 * Wraps the category list found under JSON key type_list, declared non-null.
 */
package com.gartelix.modulehome.datas

data class GameCategoryTypeListBean(
    var type_list:List<GameCategoryBean>
)
