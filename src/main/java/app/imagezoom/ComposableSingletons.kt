/*
 * Defines a composable lambda that draws the image zoom icon from resources with no content
 * description.
 */
package app.imagezoom

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.resources.IconIds

val imageZoomIcon: @Composable () -> Unit = {
    Icon(painterResource(IconIds.iconImageZoom), contentDescription = null)
}
