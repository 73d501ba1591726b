/*
 * Composable that shows the page title from partSettings' ixvarioPageTitle, and the ixvarioTitle
 * string resource when that lookup returns null.
 */
package ixvario

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.core.AppConfig
import app.resources.Strings

public object IxvarioComposables {

    public val composable: @Composable () -> Unit = {
        val title = AppConfig.partSettings.getString {
                                    ixvarioPageTitle
        }

        Text(text = title ?: stringResource(Strings.ixvarioTitle))
    }

}
