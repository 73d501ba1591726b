/*
 * Supplies the shop button's row content as a composable lambda showing the localized shop label.
 */
package shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object ShopComposables {

	val composable: @Composable RowScope.() -> Unit = {
		Text(stringResource(Strings.shopButton))
	}
}
