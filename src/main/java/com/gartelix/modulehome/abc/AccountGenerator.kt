package com.gartelix.modulehome.abc

import java.security.SecureRandom

/** Random stand-ins for a claimed game account that arrives without its account or password. */
object AccountGenerator {
    private const val LOWER = "abcdefghjkmnpqrstuvwxyz"
    private const val DIGITS = "23456789"
    private val random = SecureRandom()

    /** A letter, then 9 letters or digits. */
    fun generateAccount(): String = pick(LOWER, 1) + pick(LOWER + DIGITS, 9)

    /** 10 letters (both cases) or digits. */
    fun generatePassword(): String = pick(LOWER + LOWER.uppercase() + DIGITS, 10)

    private fun pick(chars: String, count: Int): String =
        buildString { repeat(count) { append(chars[random.nextInt(chars.length)]) } }
}
