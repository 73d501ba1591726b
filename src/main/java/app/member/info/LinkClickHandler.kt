/*
 * Handles a tap at a character offset in annotated text. Blank text is ignored, and a supplied
 * linkHandler takes priority. Otherwise the first "URL" annotation covering the offset is opened
 * through the UriHandler, and a tap with no such annotation does nothing.
 */
package app.member.info

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import app.util.openUrl

internal class LinkClickHandler(
    private val linkHandler: (() -> Unit)?,
    private val urlLauncher: UriHandler,
    private val text: AnnotatedString,
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        if (text.isBlank()) {
            return
        }

        if (linkHandler != null) {
            linkHandler()
        } else {
            text.getStringAnnotations(tag = "URL", start = offset, end = offset)
                .firstOrNull()
                ?.let { annotation ->
                    urlLauncher.openUrl(annotation.item)
                }
        }
    }
}
