package com.gartelix.modulehome.abc

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Coroutine dispatchers through getters, as the view models call them. */
object Zj {
    /** Dispatchers.IO. */
    fun getIO(): CoroutineDispatcher = Dispatchers.IO
}
