/*
 * Lists every dashboard section type and maps its lowercase JSON key to an entry, throwing
 * JSONException for any other string.
 */
package app.config

import org.json.JSONException

enum class DashboardStructureType {
    Banner1,
    Banner2,
    Banner3,
    Banner4,
    Banner5,
    News,
    Calendar,
    PhotoAlbums,
    Bulletin,
    HouseBanner,
    Birthdays,
    Map,
    Shop,
    Shop2,
    Career,
    Deals,
    Poll,
    Suspensions;

    companion object {
        fun fromType(type: String): DashboardStructureType {
            // Matching is exact and case-sensitive, so callers must lowercase first, as
            // DashboardStructureItem does; some keys differ from the entry name, with "mapbanner"
            // giving Map and "careers" giving Career, so "map" or "career" throws.
            return when (type) {
                "banner1" -> Banner1
                "banner2" -> Banner2
                "banner3" -> Banner3
                "banner4" -> Banner4
                "banner5" -> Banner5
                "news" -> News
                "calendar" -> Calendar
                "photoalbums" -> PhotoAlbums
                "bulletin" -> Bulletin
                "housebanner" -> HouseBanner
                "birthdays" -> Birthdays
                "mapbanner" -> Map
                "shop" -> Shop
                "shop2" -> Shop2
                "careers" -> Career
                "deals" -> Deals
                "poll" -> Poll
                "suspensions" -> Suspensions
                else -> throw JSONException("Type $type not found in DashboardStructureType")
            }
        }
    }
}
