/*
 * Represents the ordered list of dashboard sections parsed from a JSON array, plus presence flags
 * derived from it. The flags are computed once when the layout is built and only say whether a
 * section type occurs, not where or how often; unlike the bottom bar, the list is neither capped
 * nor replaced by defaults when empty.
 */
package app.config

import app.util.mapObjectList
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import org.json.JSONArray

class DashboardLayout(
    val items: ImmutableList<DashboardStructureItem> = persistentListOf(),
) {
    /**
     * Must stay above the flags, since property initializers run in declaration order and every
     * flag reads this list.
     */
    private val itemTypes = items.map { it.type }

    /**
     * The banner flags stay private and are exposed only in combination, through hasAnyBanner.
     */
    private val hasBanner1 = itemTypes.contains(DashboardStructureType.Banner1)
    private val hasBanner2 = itemTypes.contains(DashboardStructureType.Banner2)
    private val hasBanner3 = itemTypes.contains(DashboardStructureType.Banner3)
    private val hasBanner4 = itemTypes.contains(DashboardStructureType.Banner4)
    private val hasBanner5 = itemTypes.contains(DashboardStructureType.Banner5)

    // True if the layout contains any of the banners.
    val hasAnyBanner = hasBanner1 || hasBanner2 || hasBanner3 || hasBanner4 || hasBanner5

    val hasNews = itemTypes.contains(DashboardStructureType.News)
    val hasCalendar = itemTypes.contains(DashboardStructureType.Calendar)
    val hasPhotoAlbums = itemTypes.contains(DashboardStructureType.PhotoAlbums)
    val hasBulletin = itemTypes.contains(DashboardStructureType.Bulletin)
    val hasHouseBanner = itemTypes.contains(DashboardStructureType.HouseBanner)
    val hasBirthdays = itemTypes.contains(DashboardStructureType.Birthdays)
    /**
     * Set by the JSON type "mapbanner", not "map".
     */
    val hasMap = itemTypes.contains(DashboardStructureType.Map)
    val hasShop = itemTypes.contains(DashboardStructureType.Shop)
    val hasShop2 = itemTypes.contains(DashboardStructureType.Shop2)
    val hasCareer = itemTypes.contains(DashboardStructureType.Career)
    val hasDeals = itemTypes.contains(DashboardStructureType.Deals)
    val hasPoll = itemTypes.contains(DashboardStructureType.Poll)
    val hasSuspensions = itemTypes.contains(DashboardStructureType.Suspensions)

    companion object {
        fun fromJson(jsonArray: JSONArray) = DashboardLayout(
            items = jsonArray
                .mapObjectList(convert = DashboardStructureItem::fromJson)
                .toPersistentList(),
        )
    }
}
