package com.selranex.passwordgenerator.util

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

// Under Robolectric like the rest: a plain JVM test first in the run leaves Conscrypt unable to
// start for the tests after it.
@RunWith(AndroidJUnit4::class)
class PasswordGeneratorTest {
    private fun String.digits() = count { it.isDigit() }
    private fun String.symbols() = count { !it.isLetterOrDigit() }

    @Test
    fun lengthCountsAndLetterCases() {
        val password = generatePassword(16, 4, 3, AlphabetsPattern.BOTH)
        assertEquals(16, password.length)
        assertEquals(4, password.digits())
        assertEquals(3, password.symbols())

        // Counts that don't fit: digits first, then symbols, up to the length.
        assertEquals("4 digits", 4, generatePassword(4, 10, 0, AlphabetsPattern.BOTH).digits())
        val crowded = generatePassword(4, 2, 5, AlphabetsPattern.BOTH)
        assertEquals(2, crowded.digits())
        assertEquals(2, crowded.symbols())

        assertTrue(generatePassword(32, 0, 0, AlphabetsPattern.UPPERCASE).all { it in 'A'..'Z' })
        assertTrue(generatePassword(32, 0, 0, AlphabetsPattern.LOWERCASE).all { it in 'a'..'z' })
        val both = generatePassword(32, 0, 0, AlphabetsPattern.BOTH)
        assertTrue(both.all { it.isLetter() } && both.any { it.isUpperCase() } && both.any { it.isLowerCase() })
    }
}
