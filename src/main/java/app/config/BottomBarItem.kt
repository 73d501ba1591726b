/*
 * Parses one bottom-bar entry from a JSON object into a BottomBarItem that pairs an optional title
 * with an ItemType. BottomBarItem.fromJson resolves the type first through ItemType.fromJson,
 * which matches the lowercased "type" string against each entry's private key, and then reads the
 * title; BottomBarConfig sends the elements of its JSON array through this path.
 */
package app.config

import app.R
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONException
import org.json.JSONObject

data class BottomBarItem(
    val title: String?,
    val type: ItemType,
) {
    companion object {
        fun fromJson(jsonObject: JSONObject): BottomBarItem {
            val itemType = ItemType.fromJson(jsonObject)
            val title = jsonObject.getOptionalString("title")

            return BottomBarItem(title, itemType)
        }
    }

    /**
     * The screen a bottom-bar item opens, with the title and icon shown when the config gives no
     * title. The JSON "type" is matched lowercased; an unknown type throws JSONException, so
     * BottomBarConfig leaves that item out.
     */
    enum class ItemType(
        private val key: String,
        val titleRes: Int,
        val iconRes: Int,
    ) {
        /**
         * Each key is the lowercase JSON string for its entry, so a new entry needs a lowercase
         * key that no other entry uses.
         */
        Dashboard("dashboard", R.string.dashboardTitle, R.drawable.ic_tab_dashboard),
        News("news", R.string.news_title, R.drawable.ic_tab_news),
        Calendar("calendar", R.string.calendarTitle, R.drawable.ic_tab_calendar),
        PhotoAlbums("photoalbums", R.string.photoAlbumsTitle, R.drawable.ic_tab_photo_albums),
        Ixvario("ixvario", R.string.ixvarioTitle, R.drawable.ic_tab_ixvario),
        Profile("profile", R.string.profileTitle, R.drawable.ic_tab_profile),
        More("more", R.string.moreTitle, R.drawable.ic_tab_more),
        Map("map", R.string.mapTitle, R.drawable.ic_tab_map),
        Deals("deals", R.string.dealsTitle, R.drawable.ic_tab_deals),
        Careers("careers", R.string.careerTitle, R.drawable.ic_tab_careers),
        Shop("shop", R.string.shopTitle, R.drawable.ic_tab_shop),
        Documents("documents", R.string.documentsTitle, R.drawable.ic_tab_documents),
        RoomReservation("roomreservation", R.string.roomReservationTitle, R.drawable.ic_tab_room_reservation),
        Bulletin("bulletin", R.string.bulletin_title, R.drawable.ic_tab_bulletin);

        companion object {
            fun fromJson(jsonObject: JSONObject): ItemType {
                val type = jsonObject.getRequiredString("type").lowercase()
                // Keys are unique, so at most one entry matches; for example "Map" becomes "map"
                // and selects Map, while "mapbanner", the dashboard's key for its map section,
                // finds nothing here and throws.
                return entries.firstOrNull { it.key == type }
                    ?: throw JSONException("Unknown bottom bar item type: $type")
            }
        }
    }
}
