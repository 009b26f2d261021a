/*
 * Checks Home's ads against the stored premium flag by counting AdView instances in the window's
 * view tree and reading the log entries tagged "Ads".
 */
package com.selranex.passwordgenerator

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AdsTest : AppTest() {

    private fun adViews(view: View = activity.window.decorView): List<AdView> = when (view) {
        is AdView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { adViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Cuts each entry before " for", dropping the unit id, so entries compare as plain
     * "interstitial requested" or "interstitial shown".
     */
    private fun adLog() = ShadowLog.getLogsForTag("Ads").map { it.msg.substringBefore(" for") }

    @Test
    fun withoutPremiumHomeShowsABannerAndAnInterstitialOnSomeCopies() {
        assertEquals(1, adViews().size)
        assertEquals(listOf("interstitial requested"), adLog().filter { it.startsWith("interstitial") })
        // The draws are the app's own: 1 copy in about 10.5 shows the ad.
        repeat(400) {
            // Stops clicking once a show is logged; the matcher takes either label because a copy
            // turns "Copy" into "Copied".
            if ("interstitial shown" !in adLog()) rule.onNode(hasText("Copy") or hasText("Copied")).performClick()
        }
        rule.waitForIdle()
        val log = adLog()
        val shown = log.indexOf("interstitial shown")
        // A request logged after the show means a fresh interstitial is loaded once one has been
        // used.
        assertTrue(shown >= 0 && log.lastIndexOf("interstitial requested") > shown)
    }

    @Test
    fun withPremiumHomeShowsNoBannerAndLoadsNoInterstitial() {
        runBlocking { manager.saveIsPremium(true) }
        ShadowLog.clear()
        restart()
        assertEquals(0, adViews().size)
        assertTrue(adLog().none { it.startsWith("interstitial") })
    }
}
