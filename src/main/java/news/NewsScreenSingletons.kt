/*
 * Holds one shared composable that draws the news icon with no content description, for use by
 * NewsScreenView.
 */
package news

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.resources.IconIds

// Hoisted Compose lambdas for NewsScreenView

internal object NewsScreenSingletons {
    val screenLambda: @Composable () -> Unit = { Icon(painter = painterResource(IconIds.newsIcon), contentDescription = null) }
}
