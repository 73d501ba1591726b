/*
 * Holds one shared composable that draws the PDF icon resource.
 */
package app.pdf

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.resources.IconIds

object PdfScreenSingletons {
    /**
     * A null content description marks the icon as decorative for accessibility services.
     */
    val composable: @Composable () -> Unit = {
        Icon(painter = painterResource(IconIds.pdfIcon), contentDescription = null)
    }
}
