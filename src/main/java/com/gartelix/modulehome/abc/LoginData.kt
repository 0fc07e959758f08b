package com.gartelix.modulehome.abc

/** The `data` of a login or register answer: the user. */
data class LoginData(
    var info: UserInfo = UserInfo(),
)

typealias O40 = LoginData
typealias LoginResult = LoginData
