/*
 * Holds one account record parsed by Gson; annotated fields read the JSON keys given, while time,
 * game_type, description and serverInfo read keys matching their own names.
 */
package com.gartelix.modulehome.datas

import com.google.gson.annotations.SerializedName

data class AccountRecordItemData(
    @SerializedName("titlepic")
    var avatarResId: String? = null,
    @SerializedName("game_name")
    var title: String? = null,
    var time: String? = null,

    var game_type: String? = null,
    var description: String? = null,

    @SerializedName("game_account")
    var accountInfo: String? = null,
    @SerializedName("game_password")
    var passwordInfo: String? = null,
    var serverInfo: String? = null
)
