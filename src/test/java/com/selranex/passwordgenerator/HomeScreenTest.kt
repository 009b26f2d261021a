/*
 * Drives Home through its sliders and its refresh and copy buttons, and checks both the shown
 * password and what PreferencesManager holds. Stored settings are seeded through the manager and
 * take effect after restart(). Writes from the screen land asynchronously, so they are checked
 * with awaitStored, which polls a flow until it matches.
 */
package com.selranex.passwordgenerator

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import com.selranex.passwordgenerator.data.preferences.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class HomeScreenTest : AppTest() {

    /**
     * Sets a slider through its SetProgress action; the tests take index 0 as length, 1 as digits
     * and 2 as symbols.
     */
    private fun slider(index: Int, value: Float) =
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    @Test
    fun opensWithTheStoredPasswordOrOneMadeFromTheStoredSettings() {
        runBlocking {
            manager.savePasswordLength(20.0)
            manager.saveDigitsLength(5.0)
            manager.saveSymbolsLength(3.0)
            manager.saveAlphabetsPattern(AlphabetsPattern.LOWERCASE)
        }
        restart()
        val password = shownPassword()
        assertEquals(20, password.length)
        assertEquals(5, password.count { it.isDigit() })
        // 20 characters less 5 digits and 3 symbols leaves 12 letters, all lowercase.
        assertEquals(12, password.count { it.isLowerCase() })

        // A stored password wins over the stored settings: Home shows it as is instead of making
        // one.
        runBlocking { manager.savePassword("Stored-password") }
        restart()
        assertEquals("Stored-password", shownPassword())
    }

    @Test
    fun refreshMakesANewPasswordAndSavesIt() {
        val first = shownPassword()
        refreshButton().performClick()
        val second = shownPassword()
        assertNotEquals(first, second)
        awaitStored(manager.passwordFlow, second)
    }

    @Test
    fun slidersRemakeThePasswordAndSaveTheCounts() {
        slider(0, 20f)
        slider(1, 5f)
        slider(2, 3f)
        val password = shownPassword()
        assertEquals(20, password.length)
        assertEquals(5, password.count { it.isDigit() })
        // 12 letters of 20 alongside 5 digits leaves exactly the 3 symbols.
        assertEquals(12, password.count { it.isLetter() })
        awaitStored(manager.passwordFlow, password)
        awaitStored(manager.passwordLengthFlow, 20.0)
        awaitStored(manager.digitsLengthFlow, 5.0)
        awaitStored(manager.symbolsLengthFlow, 3.0)
    }

    @Test
    fun copyPutsThePasswordOnTheClipboardUntilANewOneIsMade() {
        val password = shownPassword()
        rule.onNodeWithText("Copy").performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(password, clipboard.primaryClip!!.getItemAt(0).text)
        rule.onNodeWithText("Copied").assertExists()
        // A new password resets the label, so the copied state belongs to one password.
        refreshButton().performClick()
        rule.onNodeWithText("Copy").assertExists()
    }

    @Test
    fun passwordAndCountsSurviveARestartAndAnUnknownPatternReadsAsBoth() {
        slider(0, 16f)
        val password = shownPassword()
        awaitStored(manager.passwordLengthFlow, 16.0)
        awaitStored(manager.passwordFlow, password)
        restart()
        assertEquals(password, shownPassword())
        // Seeing 16 as a shown count proves the length setting was read back from the store.
        rule.onNodeWithText("16").assertExists()

        runBlocking {
            // Writes a name that matches no AlphabetsPattern constant straight under the key the
            // manager reads.
            activity.dataStore.edit { it[stringPreferencesKey("alphabetsPattern")] = "MIXED" }
            assertEquals(AlphabetsPattern.BOTH, manager.alphabetsPatternFlow.first())
        }
    }
}
