package com.selranex.passwordgenerator.util

import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

private const val UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
private const val LOWERCASE = "abcdefghijklmnopqrstuvwxyz"
private const val DIGITS = "0123456789"
private const val SYMBOLS = "!@#$%^&*()-_=+[]{};:,.?/"

private val random = SecureRandom().asKotlinRandom()

/**
 * Makes a password of exactly [length] characters: [digits] digits, then [symbols] symbols as far
 * as they fit, and letters of [pattern] for the rest, in shuffled order.
 */
fun generatePassword(length: Int, digits: Int, symbols: Int, pattern: AlphabetsPattern): String {
    val digitCount = digits.coerceIn(0, length)
    val symbolCount = symbols.coerceIn(0, length - digitCount)
    val letters = when (pattern) {
        AlphabetsPattern.BOTH -> UPPERCASE + LOWERCASE
        AlphabetsPattern.UPPERCASE -> UPPERCASE
        AlphabetsPattern.LOWERCASE -> LOWERCASE
    }
    val chars = List(digitCount) { DIGITS.random(random) } +
        List(symbolCount) { SYMBOLS.random(random) } +
        List(length - digitCount - symbolCount) { letters.random(random) }
    return chars.shuffled(random).joinToString("")
}
