/*
 * Represents a dating profile parsed from JSON, holding a DatingGender for identity, a list of
 * DatingGender preferences and a list of DatingMedia. The companion parser reads scalar fields
 * with the required-value helpers and nested objects or arrays with the optional ones, handing
 * each nested item to the matching companion parser. mediaUrls is a getter, so it rebuilds its
 * list on every read.
 */
package app.dating.profile

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalJsonObject
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredString
import app.util.parseObjectList
import app.util.JsonParser
import org.json.JSONObject

data class DatingProfile(
    val id: String,
    val name: String,
    val age: String,
    val subtitle: String,
    val imageUrl: String,
    val description: String,
    val identifiesAs: DatingGender?,
    val genderPreferences: List<DatingGender>,
    val media: List<DatingMedia>,
    val isPaused: Boolean,
    val isPublished: Boolean,
    val isRegistered: Boolean
) {
    // Profile image followed by all media URLs, without empty entries
    val mediaUrls: List<String>
        get() = (listOf(imageUrl) + media.map(DatingMedia::url)).filter(String::isNotEmpty)

    companion object : JsonParser<DatingProfile> {
        // Every field except isPublished passes a second argument to its getter; when an optional
        // getter returns null, identifiesAs stays null and the nested collections become empty
        // lists.
        override fun parse(jsonObject: JSONObject): DatingProfile {
            return DatingProfile(
                id = jsonObject.getRequiredString("id", ""),
                name = jsonObject.getRequiredString("name", ""),
                age = jsonObject.getRequiredString("age", ""),
                subtitle = jsonObject.getRequiredString("subtitle", ""),
                imageUrl = jsonObject.getRequiredString("image", ""),
                description = jsonObject.getRequiredString("description", ""),
                identifiesAs = jsonObject.getOptionalJsonObject("identifiesAs")?.let(DatingGender::parse),
                genderPreferences = jsonObject.getOptionalJsonArray("genderPreferences")
                    ?.parseObjectList(DatingGender)
                    .orEmpty(),
                media = jsonObject.getOptionalJsonArray("media")
                    ?.parseObjectList(DatingMedia)
                    .orEmpty(),
                isPaused = jsonObject.getRequiredBoolean("isPaused", false),
                isPublished = jsonObject.getRequiredBoolean("isPublished"),
                isRegistered = jsonObject.getRequiredBoolean("isRegistered", false)
            )
        }
    }
}
