/*
 * A game category read from the JSON keys type_id, type_name, icon and games; games has no
 * default, unlike the other fields.
 */
package com.gartelix.modulehome.datas

import com.gartelix.toolbox.api.BaseCommonGameDataBean
import com.google.gson.annotations.SerializedName

data class GameCategoryBean(
    @SerializedName("type_id")
    var id:Int?=0,
    @SerializedName("type_name")
    var name:String?="",
    var icon:String?=null,
    @SerializedName("games")
    var games:List<BaseCommonGameDataBean>?
)
