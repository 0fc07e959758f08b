package com.gartelix.core.network

/** The outcome of a network call; only success is produced. */
sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
}
