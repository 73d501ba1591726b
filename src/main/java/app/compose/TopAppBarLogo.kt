package app.compose

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.R
import app.theme.AppTheme

/** The app's logo, as the title of a top bar. */
@Composable
fun TopAppBarLogo() {
    Image(painterResource(AppTheme.images.appBarLogoRes), contentDescription = stringResource(R.string.app_name))
}
