/*
 * Keeps the generator's settings and a premium flag in a Preferences DataStore reached through
 * context.dataStore, exposing each as a Flow and writing each through a suspend setter. Every flow
 * maps the same data stream, so after a save each flow emits its current value again. A missing
 * key yields a fixed default rather than null. Each setter runs its own edit, so saving several
 * fields takes separate writes.
 */
package com.selranex.passwordgenerator.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(private val context: Context) {

    /**
     * These key strings are the stored identifiers, so renaming one leaves earlier values unread,
     * and the matching flow then returns its default.
     */
    companion object {

        private val PASSWORD_KEY = stringPreferencesKey("password")
        private val PASSWORD_LENGTH_KEY = doublePreferencesKey("passwordLength")
        private val DIGITS_LENGTH_KEY = doublePreferencesKey("digitsLength")
        private val SYMBOLS_LENGTH_KEY = doublePreferencesKey("symbolsLength")
        private val ALPHABETS_PATTERN_KEY = stringPreferencesKey("alphabetsPattern")
        private val IS_PREMIUM_KEY = booleanPreferencesKey("is_premium")

    }

    val passwordFlow: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[PASSWORD_KEY] ?: ""
    }

    /**
     * Before any save, the length reads as 12.0, while the digit and symbol counts below read as
     * 0.0.
     */
    val passwordLengthFlow: Flow<Double> = context.dataStore.data.map { preferences ->
        preferences[PASSWORD_LENGTH_KEY] ?: 12.0
    }

    val digitsLengthFlow: Flow<Double> = context.dataStore.data.map { preferences ->
        preferences[DIGITS_LENGTH_KEY] ?: 0.0
    }

    val symbolsLengthFlow: Flow<Double> = context.dataStore.data.map { preferences ->
        preferences[SYMBOLS_LENGTH_KEY] ?: 0.0
    }

    val alphabetsPatternFlow: Flow<AlphabetsPattern> = context.dataStore.data.map { preferences ->
        val patternString = preferences[ALPHABETS_PATTERN_KEY] ?: AlphabetsPattern.BOTH.name
        // Unknown stored names fall back to BOTH
        try {
            // valueOf matches the exact constant name, which is the form saveAlphabetsPattern
            // writes.
            AlphabetsPattern.valueOf(patternString)
        } catch (_: IllegalArgumentException) {
            AlphabetsPattern.BOTH
        }
    }

    val isPremiumFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[IS_PREMIUM_KEY] ?: false
    }

    suspend fun savePassword(password: String) {
        // edit suspends until the change is written and sets only this key, leaving the other
        // stored values untouched.
        context.dataStore.edit { preferences ->
            preferences[PASSWORD_KEY] = password
        }
    }

    suspend fun savePasswordLength(length: Double) {
        context.dataStore.edit { preferences ->
            preferences[PASSWORD_LENGTH_KEY] = length
        }
    }

    suspend fun saveDigitsLength(length: Double) {
        context.dataStore.edit { preferences ->
            preferences[DIGITS_LENGTH_KEY] = length
        }
    }

    suspend fun saveSymbolsLength(length: Double) {
        context.dataStore.edit { preferences ->
            preferences[SYMBOLS_LENGTH_KEY] = length
        }
    }

    suspend fun saveAlphabetsPattern(pattern: AlphabetsPattern) {
        context.dataStore.edit { preferences ->
            preferences[ALPHABETS_PATTERN_KEY] = pattern.name
        }
    }

    suspend fun saveIsPremium(isPremium: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[IS_PREMIUM_KEY] = isPremium
        }
    }

}
