package com.gartelix.modulehome.abc

/**
 * The device and app facts that WebActivity's getAuthInfo fills in and hands to the page as JSON
 * (Gson writes every field, the two constructor values included).
 */
class AuthInfo(val channelCode: String?, val isDebug: Boolean) {
    var oaid: String? = null
    var uuid: String? = null
    var versionCode: String? = null
    var versionName: String? = null
    var deviceid: String? = null
    var imei: String? = null
    var androidid: String? = null
    var sim_operator_name: String? = null
    var useEwm: Boolean = false
    var sdkInt: String? = null
    var androidVersion: String? = null
    var beta: Boolean = false
    var company: String? = null
    var appname: String? = null
}
