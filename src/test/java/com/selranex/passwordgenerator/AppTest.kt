package com.selranex.passwordgenerator

import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.selranex.passwordgenerator.data.preferences.PreferencesManager
import com.selranex.passwordgenerator.data.preferences.dataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * MainActivity as a device starts it: the manifest's INTERNET permission granted, then launched.
 * The DataStore is one per process, so each test leaves it empty.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val internet = object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    val activity get() = rule.activity
    val manager = PreferencesManager(RuntimeEnvironment.getApplication())

    /** Home draws nothing until it has read the store. */
    @Before
    fun awaitHome() = rule.waitUntil(5_000) { activity.getString(R.string.copy) in texts() }

    @After
    fun clearStore() = runBlocking<Unit> {
        activity.dataStore.edit { it.clear() }
    }

    /** The texts on screen, merged as a reader sees them. */
    fun texts(): List<String> = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    /** Home's password: the one text that is neither a label nor a count. */
    fun shownPassword(): String {
        val labels = listOf(R.string.copy, R.string.copied, R.string.characters, R.string.numbers,
            R.string.symbols, R.string.home, R.string.settings).map { activity.getString(it) }
        return texts().single { it.length >= 4 && it !in labels }
    }

    /** Home's refresh button, the one button without a text. */
    fun refreshButton() = rule.onNode(hasClickAction() and !hasText("", substring = true))

    fun restart() {
        rule.activityRule.scenario.recreate()
        awaitHome()
    }

    fun <T> awaitStored(flow: Flow<T>, expected: T) =
        rule.waitUntil(5_000) { runBlocking { flow.first() } == expected }
}
