/*
 * Provides three parameterless composable lambdas for the month overview screen: a title read from
 * string resources and two tinted arrow icons. Both arrows use the same icon resource, and one of
 * them is mirrored.
 */
package roomreservation.monthoverview

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme

object MonthOverviewComposables {
	val title: @Composable () -> Unit = {
		Text(
			text = stringResource(Strings.monthOverviewTitle)
		)
	}

	/**
	 * Scaling X by -1 mirrors the arrow horizontally, so it points the opposite way from
	 * arrowIcon.
	 */
	val flippedArrowIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(IconIds.arrow),
			contentDescription = null,
			modifier = Modifier
				.graphicsLayer { scaleX = -1F },
			tint = AppTheme.colors.iconTint
		)
	}

	val arrowIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(IconIds.arrow),
			contentDescription = null,
			tint = AppTheme.colors.iconTint
		)
	}
}
