/*
 * Holds a user's account and profile fields in a Gson-mapped data class. Annotated properties read
 * the JSON keys shown, the others use their property names, and every field is nullable.
 */
package com.gartelix.modulehome.datas

import com.google.gson.annotations.SerializedName

data class UserInfoDataModel(
    @SerializedName("id")
    var id: String?,
    @SerializedName("nickname")
    var nickname: String?,
    var userRealName: String?,
    var mobile: String?,
    var userIdCardNo: String?,
    var password: String?,
    var username: String?,
    var token: String?,
    @SerializedName("xing_coin")
    var xing_coin: Float? = 0f,
    @SerializedName("create_time")
    var create_time: String?,
    @SerializedName("update_time")
    var update_time: String?,
    var avatar: String?
)
