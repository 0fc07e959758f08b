/*
 * One entry's icon resource, name and optional right text; as a plain class rather than a data
 * class, it defines its own toString.
 */
package com.gartelix.modulehome.datas

/**
 * 功能项数据类
 */
 class FunctionItem(
    val iconResId: Int,
    val name: String,
    val rightText: String? = ""
) {
    override fun toString(): String {
        return "FunctionItem(iconResId=$iconResId, name='$name', rightText='$rightText')"
    }
}
