package com.selranex.passwordgenerator.data.model

/**
 * Which letter cases a password is built from. PreferencesManager stores the constant's name.
 */
enum class AlphabetsPattern {
    BOTH,
    UPPERCASE,
    LOWERCASE,
}
