/*
 * Decides how top section options from the profile configuration look and act: each option gets an
 * icon, a click action, and a type parsed from JSON. ProfileScreen forwards option clicks to the
 * shared instance. Because the class and all its methods are open, a subclass can change the
 * icons, the actions or the type strings it accepts.
 */
package app.personal

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import app.config.ProfileConfig.TopSectionConfig.Option as TopSectionOption
import app.config.ProfileConfig.TopSectionConfig.Option.TopSectionOptionType
import app.resources.IconIds
import nl.fentevex.base.screens.base.BaseScreen
import app.theme.AppTheme
import app.util.android.AppSettingsOpener
import app.util.android.getRequiredString
import membercard.CardsScreen
import org.json.JSONException
import org.json.JSONObject

open class TopSectionHandler {
	companion object {
		/**
		 * Shared handler; the private setter means only code inside this class can swap it.
		 */
		var instance = TopSectionHandler()
			private set
	}

	@Composable
	open fun ListCellRightItem(
		option: TopSectionOption,
	) {
		Image(
			painter = painterResource(iconFor(option)),
			contentDescription = null,
			colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
		)
	}

	open fun iconFor(option: TopSectionOption): Int {
		return when (option.type) {
			is TopSectionOptionType.Url -> IconIds.urlOption
			else -> IconIds.defaultOption
		}
	}

	open fun onOptionClicked(screen: BaseScreen, option: TopSectionOption) {
		// Card options push the cards screen, and URL options open an intent built from their url.
		// Every other type is ignored.
		when (option.type) {
			is TopSectionOptionType.CreoCard -> screen.navigator?.push(CardsScreen())
			is TopSectionOptionType.Url -> {
				val context = screen.context
				AppSettingsOpener.open(
					context,
					AppSettingsOpener.createIntent((option.type as TopSectionOptionType.Url).url)
				)
			}
			else -> Unit
		}
	}

	/**
	 * Maps the type string of a top section option to its type; unknown types throw a [JSONException]
	 */
	open fun parseOption(typeString: String, jsonObject: JSONObject): TopSectionOptionType {
		return if ( typeString == "creo-card" )
			TopSectionOptionType.CreoCard
		else if ( typeString == "url" )
			TopSectionOptionType.Url(jsonObject.getRequiredString("url"))
		else throw JSONException("Unknown top section option type")
	}

	/**
	 * Reads the required "type" field and delegates, so {"type": "creo-card"} yields CreoCard
	 * without reading any other field.
	 */
	open fun parseOption(jsonObject: JSONObject)
		= parseOption(jsonObject.getRequiredString("type"), jsonObject)
}
