package app.theme

import app.core.AppConfig
import app.core.AppPart
import app.navigation.Navigator

/**
 * Switches between the main app and the lustrum part: the part (and with it the base URL, theme
 * and settings) changes, then the part's splash shows before its main screen.
 */
object ThemeSwitcher {
    fun switchToMain(navigator: Navigator?) = switchTo(AppPart.MAIN, navigator)

    fun switchToLustrum(navigator: Navigator?) = switchTo(AppPart.LUSTRUM, navigator)

    private fun switchTo(part: AppPart, navigator: Navigator?) {
        AppPart.setPartAndNotify(part)
        navigator?.rootNavigator?.replaceStack(listOf(AppConfig.instance.jalsaNiaScreen()))
    }
}
