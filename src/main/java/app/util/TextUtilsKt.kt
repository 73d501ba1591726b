/*
 * String helpers for display text: a Compose annotated string with a tappable mailto span, an
 * https prefix for links without a scheme, and capitalisation of the first letter.
 */
package app.util

import android.net.Uri
import androidx.compose.ui.text.buildAnnotatedString
import app.richtext.HtmlComposeConfig
import java.util.Locale

fun String.buildMailtoLink(emailAddress: String = this) = buildAnnotatedString {
            append(this@buildMailtoLink)
            val start = this@buildMailtoLink.indexOf(emailAddress)
            val end = emailAddress.length + start
            addStyle(HtmlComposeConfig.default.linkStyle, start, end)

            addStringAnnotation("URL", "mailto:$emailAddress", start, end)
        }

/**
 * Adds `https` scheme if it's missing from string.
 *
 * Returns string itself if adding `https` wouldn't make it better.
 */
fun String.ensureHttpScheme(): String {
    return if ((Uri.parse(this).scheme == null)
            && (Uri.parse("https://$this").scheme != null)) {
        "https://$this"
    } else {
        this
    }
}

fun String.capitalizeFirst(): String {
    return if (isNotEmpty()) {
        // Only a lowercase first character is titlecased, using the default locale.
        val first = this[0]
        (if (first.isLowerCase()) first.titlecase(Locale.getDefault()) else first.toString()) +
                substring(1)
    } else {
        this
    }
}
