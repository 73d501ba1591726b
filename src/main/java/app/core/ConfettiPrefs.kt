package app.core

import android.content.SharedPreferences
import app.util.android.getRequiredBoolean
import app.util.android.saveString
import org.json.JSONObject

/**
 * Persists per-part flags recording whether the countdown confetti has been shown.
 *
 * Stored as JSON under [COUNTDOWN_CONFETTI_KEY]:
 *   { "main": true, "lustrum": false }
 */
object ConfettiPrefs {
    /** SharedPreferences key for the per-part confetti record. */
    val COUNTDOWN_CONFETTI_KEY = "countdownConfettiShown"

    /**
     * A missing key yields an empty object, so every part reads as not shown until it is set.
     */
    fun loadPrefs(prefs: SharedPreferences): JSONObject =
        JSONObject(prefs.getString(COUNTDOWN_CONFETTI_KEY, null) ?: "{}")

    fun partKey(appPart: AppPart): String = when (appPart) {
        AppPart.MAIN -> "main"
        AppPart.LUSTRUM -> "lustrum"
    }

    /** Whether the countdown confetti has already been shown for [appPart]. */
    fun isShown(prefs: SharedPreferences, appPart: AppPart): Boolean =
        loadPrefs(prefs).getRequiredBoolean(partKey(appPart), false)

    /** Records whether the countdown confetti has been shown for [appPart]. */
    fun setShown(prefs: SharedPreferences, appPart: AppPart, shown: Boolean) {
        // The existing record is read first so the other part's flag survives. For example,
        // setShown(MAIN, true) on {"lustrum":true} stores both flags.
        val json = loadPrefs(prefs)
        json.put(partKey(appPart), shown)
        prefs.saveString(COUNTDOWN_CONFETTI_KEY, json.toString())
    }
}
