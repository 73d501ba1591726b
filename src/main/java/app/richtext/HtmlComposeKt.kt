/*
 * Builds an HtmlRenderer in composition and parses the HTML into it.
 */
package app.richtext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * HtmlComposeKt.kt : Functions for creating the Composition from HTML.
 */

@Composable
fun rememberHtmlCompose(
    config: HtmlComposeConfig = HtmlComposeConfig.default, builder: HtmlRenderer.() -> Unit = {}, html: String
): HtmlRenderer {
    // Remember has no keys, so later html, config or builder values are never re-read.
    val value = remember {
        val result = HtmlRenderer(config)
        builder(result)
        result.parseHtml(html)
        result
    }
    return value
}
