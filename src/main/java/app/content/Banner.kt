/*
 * Parses a banner JSON object into display fields and a target that says what the banner opens.
 * The "type" string chooses the target kind, and for "linklist" it also chooses the action of each
 * nested BannerItem. A type that is not recognised, at either level, throws JSONException, so the
 * whole banner fails to build.
 */
package app.content

import app.menu.MoreMenuItem
import app.util.android.getOptionalString
import app.util.android.getRequiredJsonArray
import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredNullableInt
import app.util.android.getRequiredNullableString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * The declared JSONException comes at least from the unknown-type branches below and from the
 * required-field helpers.
 */
class Banner @Throws(JSONException::class) constructor(jsonObject: JSONObject) {
    private val id: String = jsonObject.getRequiredNullableString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    val subtitle: String = jsonObject.getRequiredString("subtitle", "")
    val buttonText: String = jsonObject.getRequiredString("buttonText", "")
    val imageUrl: String? = jsonObject.getOptionalString("imageUrl")
    val backgroundColorCode: String = jsonObject.getRequiredString("backgroundColorCode", "")
    val fontColorCode: String = jsonObject.getRequiredString("fontColorCode", "")
    val sortOrder: Int = jsonObject.getRequiredNullableInt("sortOrder")
    /**
     * The type is lowercased with Locale.ROOT, so "LinkList" and "linklist" match alike. For
     * example, "LinkList" reads linkList.links and builds one BannerItem per entry. Only the
     * fields that belong to the chosen branch are read.
     */
    val target: BannerTarget = when (jsonObject.getRequiredNullableString("type").lowercase(Locale.ROOT)) {
        "external" -> BannerTarget.External(jsonObject.getRequiredNullableString("url"))
        "moremenuitem" -> BannerTarget.Menu(MoreMenuItem(jsonObject.getRequiredJsonObject("moreMenuItem")))
        "dating" -> BannerTarget.DatingTarget
        "lustrum" -> BannerTarget.LustrumTarget
        "linklist" -> BannerTarget.LinkList(jsonObject.getRequiredJsonObject("linkList").getRequiredJsonArray("links").mapObjectList { BannerItem(it) })
        else -> throw JSONException("Unknown banner type")
    }

    /**
     * A closed set of targets, so a when over it can be exhaustive. DatingTarget and LustrumTarget
     * carry no data.
     */
    sealed interface BannerTarget {
        data class External(val url: String) : BannerTarget
        data class Menu(val moreMenuItem: MoreMenuItem) : BannerTarget
        data class LinkList(val links: List<BannerItem>) : BannerTarget
        object DatingTarget : BannerTarget
        object LustrumTarget : BannerTarget
    }

    /**
     * An entry in a link-list banner. It is parsed with the same type-switch pattern as Banner but
     * allows fewer types.
     */
    class BannerItem(jsonObject: JSONObject) {
        private val id: String = jsonObject.getRequiredNullableString("id")
        private val sortOrder: Int = jsonObject.getRequiredNullableInt("sortOrder")
        val title: String = jsonObject.getRequiredNullableString("title")
        val backgroundColorCode: String = jsonObject.getRequiredString("backgroundColorCode", "")
        val fontColorCode: String = jsonObject.getRequiredString("fontColorCode", "")
        /**
         * Only "external" and "moremenuitem" are accepted here. "dating", "lustrum" and "linklist"
         * throw, and that failure also makes the enclosing Banner fail.
         */
        val action: BannerAction = when (jsonObject.getRequiredNullableString("type").lowercase(Locale.ROOT)) {
            "external" -> BannerAction.External(jsonObject.getRequiredNullableString("url"))
            "moremenuitem" -> BannerAction.Menu(MoreMenuItem(jsonObject.getRequiredJsonObject("moreMenuItem")))
            else -> throw JSONException("Unknown banner type")
        }

        sealed interface BannerAction {
            data class External(val url: String) : BannerAction
            data class Menu(val moreMenuItem: MoreMenuItem) : BannerAction
        }
    }
}
