/*
 * Groups five game lists from one JSON response; hot_top reads banner_list, the others read their
 * own names, and only hot_list is mutable.
 */
package com.gartelix.modulehome.datas

import com.gartelix.toolbox.api.BaseCommonGameDataBean
import com.google.gson.annotations.SerializedName

data class GameLibraryModel(
    var tj_list:List<BaseCommonGameDataBean>?,
    var hot_list:MutableList<BaseCommonGameDataBean>?,
    @SerializedName("banner_list")
    var hot_top:List<BaseCommonGameDataBean>?,
    var score_top:List<BaseCommonGameDataBean>?,
    var tj_top:List<BaseCommonGameDataBean>?
)
