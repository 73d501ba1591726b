/*
 * Holds two composable lambdas built from app resources: one renders the my_dating_profile_text
 * string as Text, the other an Icon.
 */
package app.dating.profile

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.R

object DatingProfileScreenComposables {
    val iconLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.my_dating_profile_text))
    }

    /**
     * Uses the edit_profile_title string as the icon's content description.
     */
    val textLambda: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.my_dating_profile_icon),
            stringResource(R.string.edit_profile_title)
        )
    }
}
