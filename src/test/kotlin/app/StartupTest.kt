package app

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.google.gson.JsonParser
import nl.fentevex.base.FentevexMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.AppHost

/** J01: the startup chain against the stub server, and its branches. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val host = AppHost()
    private val compose = createAndroidComposeRule<FentevexMainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    // before the first Compose screen there is no hierarchy to look in
    private fun hasText(text: String) = runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    private fun waitForText(text: String) = compose.waitUntil(20_000) { hasText(text) }

    private fun waitForDialog(): AlertDialog {
        compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun restart() = compose.activityRule.scenario.onActivity { it.setupSession() }

    @Test
    fun startsAndShowsTheLoginSelection() {
        waitForText("Log in as a member")
        assertTrue(hasText("Log in as an alumnus"))
        assertTrue(host.server.requests.containsAll(listOf("POST /members/appusercreate", "POST /members/checkappversion", "GET /members/appconfig")))
    }

    @Test
    fun aConfigThatFailsToLoadShowsTheRetryDialogUntilItLoads() {
        waitForText("Log in as a member")
        val config = synchronized(host.server.state) { host.server.state.getAsJsonObject("appconfig") }
        val goodMembers = config.get("members").deepCopy()
        synchronized(host.server.state) { config.add("members", JsonParser.parseString("""{"almanaks":{"groups":{"title":"Groups"}}}""")) }
        restart()
        val dialog = waitForDialog()
        assertEquals("Something went wrong. Please try again.", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        synchronized(host.server.state) { config.add("members", goodMembers) }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitForText("Log in as a member")
    }

    @Test
    fun aForcedUpdateKeepsTheUserAtItsDialog() {
        waitForText("Log in as a member")
        synchronized(host.server.state) { host.server.state.getAsJsonObject("appVersion").addProperty("minimumBuildVersion", "2") }
        restart()
        val dialog = waitForDialog()
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.visibility == android.view.View.VISIBLE })
        assertFalse(host.server.requests.count { it == "GET /members/appconfig" } > 1)
    }

    @Test
    fun anOptionalUpdateCanBeCancelled() {
        waitForText("Log in as a member")
        synchronized(host.server.state) { host.server.state.getAsJsonObject("appVersion").addProperty("latestBuildVersion", "2") }
        restart()
        waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); host.server.requests.count { it == "GET /members/appconfig" } == 2 }
        waitForText("Log in as a member")
    }
}
