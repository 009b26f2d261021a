/*
 * Checks the start state on an empty store, a 12-character password on Home, and that each bottom
 * bar item brings up its screen.
 */
package com.selranex.passwordgenerator

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun opensOnHomeWithAPasswordAndTheBottomBarSwitchesScreens() {
        assertEquals(12, shownPassword().length)
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Restore purchase").assertExists()
        rule.onNodeWithText("Home").performClick()
        awaitHome()
    }
}
