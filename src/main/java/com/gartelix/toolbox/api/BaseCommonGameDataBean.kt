/*
 * Holds one game record decoded from JSON by Gson: @SerializedName maps keys such as title, id and
 * type_arr onto differently named properties, and each other property reads the key matching its
 * own name. Being Serializable, a record can travel whole through Java serialization.
 */
package com.gartelix.toolbox.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Several parameters lack defaults, so no no-arg constructor exists and Gson creates instances
 * without calling this one; a key absent from the JSON then leaves null, not the default shown,
 * and defaults apply only to direct Kotlin calls.
 */
data class BaseCommonGameDataBean(
    @SerializedName(value = "title")
    var gameName: String?,
    @SerializedName(value = "id")
    var gameId: String?,
    @SerializedName(value = "titlepic")
    var gameIcon: String?,
    var titleimg: String? = "",
    @SerializedName(value = "newstext_str")
    var gameDesc: String?,
    var gamePrice: Double? = 0.01,
    var gameDownLoadUrl: String?,
    @SerializedName(value = "photos")
    var gameCoverPics: List<Any>?,
    var coupon_amount: Int? = 100000,
    var game_labels: List<HashMap<String, String>>?,
    var game_summary: String?,
    var server_str: String?,
    @SerializedName(value = "type")
    var game_type: String? = "卡牌",
    @SerializedName(value = "type_arr")
    var gameTags: List<String>?,
    var platfrom: String? = "安卓",
    var score: String? = "10",
    var version: String? = "1.0.0",
    var size: String? = "0.0",
    var caiji_url: String? = "",
    var publish_time: String? = "",
    var create_time: Long? = 0,
    var hot: Int? = 0,
    var tj: Int? = 0,
    var collect: Int? = 0,
    var yuyue_num: Int? = 0,
    var video_original: String? = "",
    var title_en: String? = "",
    var type_en: String? = "",
    var platfrom_en: String? = "",
    var publisher: String? = "",
    var publisher_en: String? = "",
    var language_en: String? = "",
    var smalltext: String? = "",
    var smalltext_en: String? = "",
    var newstext_en: String? = "",
    var width: Int? = 0,
    var height: Int? = 0,
    var color: String? = "",
    var is_collect: Int? = 0,
) : Serializable
