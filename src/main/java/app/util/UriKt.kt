package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.graphics.toArgb
import androidx.core.util.PatternsCompat
import app.R
import app.core.AppConfig
import app.util.android.AppSettingsOpener

/**
 * The whole string must match WEB_URL, so a URI that only contains a URL fails.
 */
fun Uri.isWebUri() = PatternsCompat.WEB_URL.matcher(toString()).matches()

fun Uri.withScheme(): Uri {
    return if (scheme == null) {
        Uri.parse(toString().ensureHttpScheme())
    } else {
        this
    }
}

/**
 * Opens [uri] inside a Custom Tab if specified Uri is a web Uri,
 * ignores the call otherwise.
 *
 * Falls back to an [Intent.ACTION_VIEW] intent if the custom tab cannot be opened.
 */
fun Context.openCustomTab(uri: Uri?) {
    // The scheme is added before the web check, so a bare host such as "example.com" still opens.
    uri?.withScheme()?.takeIf { it.isWebUri() }?.let { customTabUri ->
        try {
            CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(AppConfig.partTheme.colors.primary.toArgb()).build())
                    .setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
                    .setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right)
                    .build().launchUrl(this, customTabUri)
        } catch (e: ActivityNotFoundException) {
            AppSettingsOpener.open(this, Intent(Intent.ACTION_VIEW, customTabUri))
        }
    }
}
