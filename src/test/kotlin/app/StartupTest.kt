/*
 * Robolectric tests of the startup chain. Each test waits for the login choice from the first
 * start, then edits the stub server's state under its lock and calls restart to reach one branch.
 * The branches are a config that fails to load, a forced update and an optional update. Assertions
 * count the request lines the server recorded across both starts.
 */
package app

import android.content.DialogInterface
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J01: the startup chain against the stub server, and its branches. */
@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTest() {
    @Test
    fun startsAndShowsTheLoginSelection() {
        waitForText("Log in as a member")
        assertTrue(shows("Log in as an alumnus"))
        // All three startup requests must have been recorded during the first start.
        assertTrue(host.server.requests.containsAll(listOf("POST /members/appusercreate", "POST /members/checkappversion", "GET /members/appconfig")))
    }

    @Test
    fun aConfigThatFailsToLoadShowsTheRetryDialogUntilItLoads() {
        waitForText("Log in as a member")
        val config = synchronized(host.server.state) { host.server.state.getAsJsonObject("appconfig") }
        // The good value is deep-copied because config.add replaces the "members" entry in place,
        // and it is put back later.
        val goodMembers = config.get("members").deepCopy()
        synchronized(host.server.state) { config.add("members", JsonParser.parseString("""{"almanaks":{"groups":{"title":"Groups"}}}""")) }
        restart()
        val dialog = waitForDialog()
        assertEquals("Something went wrong. Please try again.", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // The config is restored before the negative button is pressed, so the retry it starts
        // loads and the login choice appears.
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
        // With minimumBuildVersion raised, the dialog must offer no visible cancel button.
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.visibility == android.view.View.VISIBLE })
        // At most one config request may exist, the one from the first start, so the forced update
        // stops the chain before the config is fetched.
        assertFalse(host.server.requests.count { it == "GET /members/appconfig" } > 1)
    }

    @Test
    fun anOptionalUpdateCanBeCancelled() {
        waitForText("Log in as a member")
        synchronized(host.server.state) { host.server.state.getAsJsonObject("appVersion").addProperty("latestBuildVersion", "2") }
        restart()
        waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Two config requests are expected: one from the first start and one made after the
        // optional update is cancelled.
        waitFor { host.server.requests.count { it == "GET /members/appconfig" } == 2 }
        waitForText("Log in as a member")
    }
}
