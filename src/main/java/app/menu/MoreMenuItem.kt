/*
 * Turns one JSON object into a more menu entry with an id, a title and a typed kind. The
 * constructor reads the required fields, then maps the lowercased "type" string to an ItemType.
 * Only the text page, PDF, form and web view kinds read extra fields. An unknown type throws
 * JSONException, which MoreMenuRequest catches and reports as an invalid response.
 */
package app.menu

import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONException
import org.json.JSONObject

class MoreMenuItem(jsonObject: JSONObject) {
    val id = jsonObject.getRequiredString("id")
    val title = jsonObject.getRequiredString("title")
    val itemType: ItemType

    init {
        // Lowercasing makes the match case-insensitive, so "TextPage" and "TEXTPAGE" both give
        // TextPage. Because of this, every key in the when below must stay lowercase.
        val type = jsonObject.getRequiredString("type").lowercase()

        // The extra fields are read only inside their own branch. For example, a "pdf" item needs
        // "url" but never needs "formId".
        itemType = when (type) {
            "bulletin" -> ItemType.Bulletin
            "dating" -> ItemType.Dating
            "textpage" -> ItemType.TextPage(
                jsonObject.getRequiredString("description"),
                jsonObject.getOptionalString("imageUrl")
            )
            "ixvario" -> ItemType.Ixvario
            "photoalbum" -> ItemType.PhotoAlbum
            "profile" -> ItemType.Profile
            "calendar" -> ItemType.Calendar
            "map" -> ItemType.MapItem
            "pdf" -> ItemType.PDF(jsonObject.getRequiredString("url"))
            "form" -> ItemType.Form(jsonObject.getRequiredString("formId"))
            "list" -> ItemType.ListItem
            "news" -> ItemType.News
            "shop" -> ItemType.Shop
            "suspension" -> ItemType.Suspension
            "deals" -> ItemType.Deals
            "shop2" -> ItemType.Shop2
            "anonymousmessage" -> ItemType.AnonymousMessage
            "careers" -> ItemType.Careers
            "documents" -> ItemType.Documents
            "roomreservation" -> ItemType.RoomReservation
            "webview" -> ItemType.WebView(jsonObject.getRequiredString("url"))
            else -> throw JSONException("Unknown more menu item type: $type")
        }
    }

    /**
     * Kinds without data are singleton objects and compare by identity. Kinds that carry a URL,
     * form id or description are data classes, so two with equal values are equal.
     */
    sealed interface ItemType {
        object Bulletin : ItemType
        object Dating : ItemType
        /**
         * imageUrl is nullable because it comes from getOptionalString, while the description is
         * required.
         */
        data class TextPage(val descriptionText: String, val imageUrl: String?) : ItemType
        object Ixvario : ItemType
        object PhotoAlbum : ItemType
        object Profile : ItemType
        object Calendar : ItemType
        object MapItem : ItemType
        data class PDF(val url: String) : ItemType
        data class Form(val formId: String) : ItemType
        object ListItem : ItemType
        object News : ItemType
        object Shop : ItemType
        object Suspension : ItemType
        object Deals : ItemType
        object Shop2 : ItemType
        object AnonymousMessage : ItemType
        object Careers : ItemType
        object Documents : ItemType
        object RoomReservation : ItemType
        data class WebView(val url: String) : ItemType
    }
}
