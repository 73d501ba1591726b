/*
 * Holds one shared composable that draws the delete icon with no content description, used as
 * NewsDetailView's app-bar button content.
 */
package news

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.resources.IconIds

// Hoisted Compose lambdas for NewsDetailView

internal object NewsDetailSingletons {
    val detailLambda: @Composable () -> Unit = { Icon(painter = painterResource(IconIds.deleteIcon), contentDescription = null) }
}
