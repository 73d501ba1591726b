/*
 * Supplies a composable lambda that draws the map page title as Text, taking mapPageTitle from the
 * app config's StringsConfig and falling back to the bundled Strings.mapTitle resource when that
 * value is null.
 */
package app.map

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.config.StringsConfig
import app.core.AppConfig
import app.resources.Strings

internal object MapComposableSingletons {
    /**
     * Mutable JVM field, so getMapTitleContent returns whichever lambda it holds at call time.
     */
    @JvmField
    var mapTitleContent: @Composable () -> Unit = { MapTitleContent.drawTitle() }

    fun getMapTitleContent(): @Composable () -> Unit {
        return mapTitleContent
    }

    private object MapTitleContent {
        @Composable
        fun drawTitle() {
            val appConfig = AppConfig.instance
            val resolvedLabel = appConfig.getString(TitleSelector)
            // Fall back to the bundled title when the config has none
            val label = resolvedLabel ?: stringResource(Strings.mapTitle)
            Text(text = label)
        }

        /**
         * Selector passed to getString; it returns the config's mapPageTitle, which may be null.
         */
        private object TitleSelector : (StringsConfig) -> String? {
            override fun invoke(stringsConfig: StringsConfig): String? {
                return getLabel(stringsConfig)
            }

            fun getLabel(stringsConfig: StringsConfig): String? {
                return stringsConfig.mapPageTitle
            }
        }
    }
}
