package com.gartelix.modulehome.abc

/** The `data` of a login or register answer: the user. */
data class LoginData(
    var info: UserInfo = UserInfo(),
)
