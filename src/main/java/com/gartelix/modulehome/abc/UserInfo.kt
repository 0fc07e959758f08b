package com.gartelix.modulehome.abc

/**
 * The user as the server sends it (login/register `info`, user info `data`). Gson keeps these
 * field names, so a JSON round trip fills UserInfoDataModel's username, nickname, password and
 * token.
 */
data class UserInfo(
    var username: String? = null,
    var nickname: String? = null,
    var password: String? = null,
    var token: String? = null,
    var real_name: String? = null,
    var id_num: String? = null,
    var email: String? = null,
    var deviceId: String? = null,
    var betaToken: String? = null,
)
