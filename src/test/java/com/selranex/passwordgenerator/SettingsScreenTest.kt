/*
 * Tests Settings: the letter pattern choice, purchase restore, remove ads and the about section,
 * checking the results in PreferencesManager or on screen.
 */
package com.selranex.passwordgenerator

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsScreenTest : AppTest() {

    /**
     * Runs after AppTest's awaitHome, so every test starts from a loaded Home and then switches to
     * Settings.
     */
    @Before
    fun openSettings() {
        rule.onNodeWithText("Settings").performClick()
    }

    private fun storedPremium() = runBlocking { manager.isPremiumFlow.first() }

    @Test
    fun aChosenLetterPatternIsStoredAndHomeUsesIt() {
        // The first click on the current choice's text opens the options; the second picks
        // uppercase.
        rule.onNodeWithText("Upper and lower case").performClick()
        rule.onNodeWithText("Uppercase only").performClick()
        awaitStored(manager.alphabetsPatternFlow, AlphabetsPattern.UPPERCASE)
        rule.onNodeWithText("Home").performClick()
        awaitHome()
        // Refresh makes a password with the new pattern, since Home's current one was made before
        // the change.
        refreshButton().performClick()
        assertTrue(shownPassword().all { it.isUpperCase() })
    }

    @Test
    fun restoreWithNothingToRestoreShowsNotFound() {
        rule.onNodeWithText("Restore purchase").performClick()
        // Restore goes through Purchases and can answer slowly, hence the longer wait; premium
        // stays unset.
        rule.waitUntil(10_000) { "No purchase to restore was found" in texts() }
        assertFalse(storedPremium())
    }

    @Test
    fun removeAdsWithoutAnOfferingStoresNothingAndIsGoneOncePremium() {
        rule.onNodeWithText("Remove ads").performClick()
        rule.waitForIdle()
        assertFalse(storedPremium())
        runBlocking { manager.saveIsPremium(true) }
        // The flag is set directly in the store; the screen follows it and drops the button.
        rule.waitUntil(5_000) { "Remove ads" !in texts() }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheLink() {
        rule.onNodeWithText("Version 1.0").assertExists()
        rule.onNodeWithText("Website").performScrollTo().performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.website_url), intent.dataString)
    }
}
