/*
 * Holds a composable lambda that shows the dating settings title from string resources as text.
 */
package dating.profile

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object DatingSettingsComposables {

    val settingsContent: @Composable () -> Unit = {
        Text(stringResource(Strings.datingSettingsTitle))
    }
}
