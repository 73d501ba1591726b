package app.core

import app.theme.AppTypography
import app.theme.FentevexColors
import app.theme.FentevexImages
import app.theme.FentevexShapes

/**
 * One theme of the app: what AppThemeForConfig puts into AppTheme, and the brand's forgot-password
 * page. Each part left out keeps its defaults.
 */
data class ThemeConfig(
    val colors: FentevexColors = FentevexColors(),
    val typography: AppTypography = AppTypography(),
    val shapes: FentevexShapes = FentevexShapes(),
    val images: FentevexImages = FentevexImages(),
    private val forgotPasswordUrl: () -> String = { "" },
) {
    /** Where the login screen's "forgot password" link leads. */
    fun getForgotPasswordUrl() = forgotPasswordUrl()
}
