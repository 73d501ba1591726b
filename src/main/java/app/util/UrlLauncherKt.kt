/*
 * Opens a link through Compose's UriHandler, adding https when it has no scheme; if no app can
 * handle it, the error is only logged.
 */
package app.util

import android.content.ActivityNotFoundException
import androidx.compose.ui.platform.UriHandler

fun UriHandler.openUrl(uri: String) {
    try {
        openUri(uri.ensureHttpScheme())
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}
