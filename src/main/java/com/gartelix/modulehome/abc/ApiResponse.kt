package com.gartelix.modulehome.abc

/**
 * The JSON envelope of every backend answer: retcode (200 is success), code, msg and the payload
 * in data.
 */
data class ApiResponse<T>(
    val retcode: Int? = null,
    val code: Int? = null,
    val msg: String? = null,
    val data: T? = null,
)
