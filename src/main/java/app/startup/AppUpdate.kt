/*
 * Holds a version-check result: update flags, dialog text and store link.
 */
package app.startup

data class AppUpdate(
    var isUpdateAvailable: Boolean = false,
    var forceUpdate: Boolean = false,
    var dialogTitle: String = "",
    var dialogText: String = "",
    var appStoreUrl: String? = null
)
