/*
 * Holds one config section's feature flags and nested configs, and parses them from a JSON object.
 * fromJson reads each flag with false passed as its default. Each nested object or array is read
 * only when its key is present and is handed to that type's own parser; otherwise it falls back to
 * the same default the constructor uses. Almanaks become a map from lowercased key to item type.
 * getString lets callers pick one entry of the parsed strings config with a selector lambda.
 */
package app.config

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalJsonObject
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredJsonObject
import kotlinx.collections.immutable.ImmutableList
import org.json.JSONObject

/**
 * The runtime config of one section of the app config: members, alumni or lustrum. Every key is
 * optional; an absent key keeps the constructor default.
 */
class GroupConfig(
    val notificationsEnabled: Boolean = false,
    val likesAndCommentsEnabled: Boolean = false,
    val isFollowingEnabled: Boolean = false,
    val chugEnabled: Boolean = false,
    val congratulateEnabled: Boolean = false,
    val isBirthdayEnabled: Boolean = false,
    val switchButtonEnabled: Boolean = false,
    val isAccountActivationEnabled: Boolean = false,
    val yearsEnabled: Boolean = false,
    val countdown: TimestampedSubtitle? = null,
    val almanaks: Map<String, ItemType> = emptyMap(),
    val bottomBarItems: ImmutableList<BottomBarItem> = BottomBarConfig.getDefaultItems(),
    val dashboardStructure: DashboardLayout = DashboardLayout(),
    val stringsConfig: StringsConfig = StringsConfig(),
    val profileConfig: ProfileConfig = ProfileConfig(),
    val datingConfig: DatingConfig = DatingConfig(),
    val ixvarioItemConfig: IxvarioItemConfig = IxvarioItemConfig(),
    val shopConfig: ShopConfig = ShopConfig(),
    val shop2Config: ShopConfig = ShopConfig(),
    val mapConfig: MapConfig = MapConfig(),
) {
    /**
     * A configured text, or null when the config gives none, e.g. getString { newsPageTitle }.
     */
    fun getString(selector: StringsConfig.() -> String?): String? = stringsConfig.selector()

    /**
     * Some JSON keys differ from the property names: followingEnabled, birthdayEnabled and
     * accountActivationEnabled fill the is-prefixed flags. The keys strings, profile, dating,
     * ixvarioItem, shop, shop2 and map fill the matching Config properties, and bottomBar fills
     * bottomBarItems. Renaming a property does not change the key that is read.
     */
    companion object {
        /**
         * An almanaks entry without apiPath throws JSONException, which fails the whole bundle.
         */
        fun fromJson(jsonObject: JSONObject): GroupConfig {
            // Each almanak's object is read under its original key, but the map stores and parses
            // it under the lowercased key. Two keys that differ only in case collapse into one
            // entry, and associate keeps the one iterated last.
            return GroupConfig(
                notificationsEnabled = jsonObject.getRequiredBoolean("notificationsEnabled", false),
                likesAndCommentsEnabled = jsonObject.getRequiredBoolean("likesAndCommentsEnabled", false),
                isFollowingEnabled = jsonObject.getRequiredBoolean("followingEnabled", false),
                chugEnabled = jsonObject.getRequiredBoolean("chugEnabled", false),
                congratulateEnabled = jsonObject.getRequiredBoolean("congratulateEnabled", false),
                isBirthdayEnabled = jsonObject.getRequiredBoolean("birthdayEnabled", false),
                switchButtonEnabled = jsonObject.getRequiredBoolean("switchButtonEnabled", false),
                isAccountActivationEnabled = jsonObject.getRequiredBoolean("accountActivationEnabled", false),
                yearsEnabled = jsonObject.getRequiredBoolean("yearsEnabled", false),
                countdown = jsonObject.getOptionalJsonObject("countdown")?.let { TimestampedSubtitle.fromJson(it) },
                // Keys are lowercased, as ixvario items look their type up lowercased.
                almanaks = jsonObject.getOptionalJsonObject("almanaks")?.let { almanaksJson ->
                    almanaksJson.keys().asSequence().associate { key ->
                        key.lowercase() to ItemType.fromJson(key.lowercase(), almanaksJson.getRequiredJsonObject(key))
                    }
                } ?: emptyMap(),
                bottomBarItems = jsonObject.getOptionalJsonArray("bottomBar")?.let { BottomBarConfig.fromJson(it).items }
                    ?: BottomBarConfig.getDefaultItems(),
                dashboardStructure = jsonObject.getOptionalJsonArray("dashboardStructure")?.let { DashboardLayout.fromJson(it) }
                    ?: DashboardLayout(),
                stringsConfig = jsonObject.getOptionalJsonObject("strings")?.let { StringsConfig.parse(it) } ?: StringsConfig(),
                profileConfig = jsonObject.getOptionalJsonObject("profile")?.let { ProfileConfig.parse(it) } ?: ProfileConfig(),
                datingConfig = jsonObject.getOptionalJsonObject("dating")?.let { DatingConfig.parse(it) } ?: DatingConfig(),
                ixvarioItemConfig = jsonObject.getOptionalJsonObject("ixvarioItem")?.let { IxvarioItemConfig.parse(it) }
                    ?: IxvarioItemConfig(),
                shopConfig = jsonObject.getOptionalJsonObject("shop")?.let { ShopConfig.parse(it) } ?: ShopConfig(),
                shop2Config = jsonObject.getOptionalJsonObject("shop2")?.let { ShopConfig.parse(it) } ?: ShopConfig(),
                mapConfig = jsonObject.getOptionalJsonObject("map")?.let { MapConfig.fromJson(it) } ?: MapConfig(),
            )
        }
    }
}
