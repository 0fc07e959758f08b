/*
 * Wraps one nullable Int resource id, defaulting to zero rather than null.
 */
package com.gartelix.modulehome.datas

data class BannerData(
    var resId: Int? = 0
) {
}
