package app.core

import app.config.ConfigBundle
import app.config.StringsConfig
import jalsania.JalsaNiaScreen
import nl.fentevex.base.FentevexMainActivity

class AppConfig(
    val mainActivityClass: Class<*> = FentevexMainActivity::class.java,
    val urls: ApiUrlBuilder,
    val env: Environment,
    val membersTheme: ThemeConfig,
    val themeOverride: ThemeConfig? = null,
    val lustrumTheme: ThemeConfig? = null,
    val jalsaNiaScreen: () -> JalsaNiaScreen = { JalsaNiaScreen() },
    /** Whether a member card opens its detail page with transactions, and cards can be registered. */
    val isMemberCardDetailEnabled: Boolean = true,
    val isRegistrationCard: Boolean = true,
) {
    val settings get() = Companion.settings

    val currentBaseUrl get() = urls.currentBaseUrl()

    /** The text [selector] picks from the current part's strings config; null where it gives none. */
    fun getString(selector: StringsConfig.() -> String?): String? = partSettings.getString(selector)

    /** The URL of [path] on [baseUrl], with [params] (pairs of key and value, or keys and values in turn) as its query. */
    fun buildUrl(baseUrl: String, path: String, params: List<Any?>?): String =
        urls.apiUrlWithPath(baseUrl, path, (if (params?.all { it is Pair<*, *> } != false) params?.map { it as Pair<*, *> } else params.chunked(2) { it[0] to it.getOrNull(1) })?.map { p -> "${p.first}" to "${p.second}" })

    companion object {
        /**
         * Must be assigned before any getter below is read, or access throws.
         */
        lateinit var instance: AppConfig

        val config get() = instance

        val env: Environment get() = instance.env

        val membersTheme: ThemeConfig get() = instance.membersTheme

        val theme: ThemeConfig get() = instance.themeOverride ?: instance.membersTheme

        /**
         * The lustrum theme applies only when the part is LUSTRUM and a lustrum theme is
         * configured. Otherwise members get membersTheme, and alumni get themeOverride if it is
         * set.
         */
        val partTheme: ThemeConfig get() =
            if(AppPart.current == AppPart.LUSTRUM && instance.lustrumTheme != null) {
                instance.lustrumTheme!!
            }
            else {
                when(UserRole.currentRole) {
                    UserRole.MEMBER -> membersTheme
                    UserRole.ALUMNUS -> theme
                }
            }

        val urls get() = instance.urls

        var settings = ConfigBundle()

        fun setConfigOverview(bundle: ConfigBundle) {
            settings = bundle
        }

        /**
         * In the LUSTRUM part, settings.lustrum is used for every role.
         */
        val partSettings get() =
            if(AppPart.current == AppPart.LUSTRUM) {
                settings.lustrum
            }
            else {
                when(UserRole.currentRole) {
                    UserRole.MEMBER -> settings.members
                    UserRole.ALUMNUS -> settings.alumni
                }
            }

    }
}
