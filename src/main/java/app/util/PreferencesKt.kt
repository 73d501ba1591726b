/*
 * Typed accessors over SharedPreferences for the login session, one-time UI flags, the push token,
 * the unread count and a device identifier, each bound to a fixed string key. isLoggedIn reads
 * from the store returned by encryptedPreferences, so the token must be saved through that store
 * for isLoggedIn to see it. Writes and removals go through the putString, putBoolean, putInt and
 * remove helpers, and the per-part flags delegate to ConfettiPrefs.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.core.AppConfig
import app.core.AppPart
import app.core.ConfettiPrefs
import app.util.android.putBoolean
import app.util.android.putInt
import app.util.android.putString
import app.util.android.remove
import java.util.UUID

/**
 * A stored empty string still counts as logged in; only an absent key yields false.
 */
fun Context.isLoggedIn() = encryptedPreferences.accessToken != null

private const val spKeyAccessToken = "accessToken"
val SharedPreferences.accessToken: String?
    get() = getString(spKeyAccessToken, null)

fun SharedPreferences.saveAccessToken(accessToken: String?) {
    putString(spKeyAccessToken, accessToken)
}

fun SharedPreferences.removeAccessToken() {
    remove(spKeyAccessToken)
}

private const val spKeyOnboardingShown = "isOnboardingShown"
var SharedPreferences.onboardingShown: Boolean
    get() = getBoolean(spKeyOnboardingShown, false)
    set(value) {
        putBoolean(spKeyOnboardingShown, value)
    }

private const val spKeyPopupManageProfileDataShown = "isPopupManageProfileDataShown"
var SharedPreferences.popupManageProfileDataShown: Boolean
    get() = getBoolean(spKeyPopupManageProfileDataShown, false)
    set(value) {
        putBoolean(spKeyPopupManageProfileDataShown, value)
    }

private const val spKeyCurrentMemberId = "currentMemberId"

fun SharedPreferences.saveCurrentMemberId(currentMemberId: String?) {
    putString(spKeyCurrentMemberId, currentMemberId)
}

fun SharedPreferences.removeCurrentMemberId() {
    remove(spKeyCurrentMemberId)
}

fun SharedPreferences.hasAppPart(appPart: AppPart) = ConfettiPrefs.isShown(this, appPart)

fun SharedPreferences.setAppPart(appPart: AppPart, shown: Boolean) {
    ConfettiPrefs.setShown(this, appPart, shown)
}

/**
 * Removes only the COUNTDOWN_CONFETTI_KEY entry; no other keys are cleared here.
 */
fun SharedPreferences.clearAppPart() {
    remove(ConfettiPrefs.COUNTDOWN_CONFETTI_KEY)
}

private const val spKeyFirebaseToken = "firebasePushToken"
val SharedPreferences.firebasePushToken: String?
    get() = getString(spKeyFirebaseToken, null)

fun SharedPreferences.saveFirebasePushToken(token: String) {
    putString(spKeyFirebaseToken, token)
}

fun SharedPreferences.removeFirebasePushToken() {
    remove(spKeyFirebaseToken)
}

private const val spKeyNotificationsUnreadCount = "notificationsUnreadCount"
/**
 * Reads as 0 when the value was never written or after removeNotificationsUnreadCount.
 */
var SharedPreferences.notificationsUnreadCount: Int
    get() = getInt(spKeyNotificationsUnreadCount, 0)
    set(value) {
        putInt(spKeyNotificationsUnreadCount, value)
    }

fun SharedPreferences.removeNotificationsUnreadCount() {
    remove(spKeyNotificationsUnreadCount)
}

/**
 * Creates the identifier on first use: a read that finds no value, or a blank one, generates a
 * random UUID, stores it and returns it. Later reads return the saved value.
 */
val SharedPreferences.appGuid: String
    get() {
        // The empty default keeps the non-null assertion from failing when the key is absent.
        var result = getString("appGUID", "")!!
        if (result.isBlank()) {
            result = UUID.randomUUID().toString()
            putString("appGUID", result)
        }
        return result
    }

fun SharedPreferences.saveUserFullName(userFullName: String?) {
    putString("userFullName", userFullName)
}

fun SharedPreferences.removeUserFullName() {
    remove("userFullName")
}

private const val spKeyAppUserRegistered = "appUserRegistered"
var SharedPreferences.appUserRegistered: Boolean
    get() = getBoolean(spKeyAppUserRegistered, false)
    set(value) {
        putBoolean(spKeyAppUserRegistered, value)
    }

private const val spKeyIsScopeAlumnus = "isScopeAlumnus"
/**
 * With no stored value, this returns the inverse of the environment's isAlumnusScope flag; for
 * example, it returns true when that flag is false.
 */
var SharedPreferences.isScopeAlumnus: Boolean
    get() = getBoolean(spKeyIsScopeAlumnus, !AppConfig.instance.env.isAlumnusScope)
    set(value) {
        putBoolean(spKeyIsScopeAlumnus, value)
    }

/**
 * Each read calls EncryptedSharedPreferences.create on the encryptedSharedPrefs file, with an
 * AES-256 GCM master key, keys encrypted with AES-256 SIV and values with AES-256 GCM.
 */
val Context.encryptedPreferences: SharedPreferences
    get() = EncryptedSharedPreferences.create("encryptedSharedPrefs",
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
