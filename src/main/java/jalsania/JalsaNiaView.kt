/*
 * Builds the splash Compose content: a full-size box filled with the jalsaNiaBackground colour and
 * the jalsaNia image centred on it, wrapped in the theme that follows the system.
 */
package jalsania

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.LifecycleOwner
import app.theme.AppThemeForSystem
import app.resources.Colors
import app.resources.IconIds
import nl.fentevex.base.screens.base.ComposeScreenView

class JalsaNiaView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {
	init {
		// Match-parent layout params let the compose view take the whole parent, so the box below
		// can fill the screen.
		composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		setupView(composeView)
		composeView.setContent {
			AppThemeForSystem {
				// fillMaxSize stretches the background over all of that space around the centred
				// image.
				Box(modifier = Modifier.fillMaxSize().background(colorResource(Colors.jalsaNiaBackground))) {
					Image(
						// ToDo: this image does not scale
						painter = painterResource(IconIds.jalsaNia),
						contentDescription = null,
						modifier = Modifier.align(Alignment.Center)
					)
				}
			}
		}
	}
}
