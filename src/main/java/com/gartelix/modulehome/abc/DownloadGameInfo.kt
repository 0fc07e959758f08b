package com.gartelix.modulehome.abc

/** A game the page asks JsBridge.startDownload to fetch: down_a is the APK URL, main_title its name. */
class DownloadGameInfo(
    var down_a: String? = null,
    var main_title: String? = null,
)
