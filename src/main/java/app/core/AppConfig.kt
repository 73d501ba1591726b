package app.core

import app.config.ConfigBundle
import jalsania.JalsaNiaScreen
import nl.fentevex.base.FentevexMainActivity

class AppConfig(
    val mainActivityClass: Class<*> = FentevexMainActivity::class.java,
    val urls: ApiUrlBuilder,
    val env: Environment,
    val membersTheme: AppTheme,
    val themeOverride: AppTheme? = null,
    val lustrumTheme: AppTheme? = null,
    val jalsaNiaScreen: () -> JalsaNiaScreen = { JalsaNiaScreen() }
) {

    companion object {
        /**
         * Must be assigned before any getter below is read, or access throws.
         */
        lateinit var instance: AppConfig

        val env: Environment get() = instance.env

        val members: AppTheme get() = instance.membersTheme

        val theme get() = instance.themeOverride ?: instance.membersTheme

        /**
         * The lustrum theme applies only when the part is LUSTRUM and a lustrum theme is
         * configured. Otherwise members get membersTheme, and alumni get themeOverride if it is
         * set.
         */
        val partTheme get() =
            if(AppPart.current == AppPart.LUSTRUM && instance.lustrumTheme != null) {
                instance.lustrumTheme!!
            }
            else {
                when(UserRole.current) {
                    UserRole.MEMBER -> members
                    UserRole.ALUMNUS -> theme
                }
            }

        val urls get() = instance.urls

        var settings = ConfigBundle()

        /**
         * In the LUSTRUM part, settings.lustrum is used for every role.
         */
        val partSettings get() =
            if(AppPart.current == AppPart.LUSTRUM) {
                settings.lustrum
            }
            else {
                when(UserRole.current) {
                    UserRole.MEMBER -> settings.members
                    UserRole.ALUMNUS -> settings.alumni
                }
            }

    }
}
