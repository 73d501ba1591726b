/*
 * Models a selectable gender as an id and title implementing GenderOption; the companion parser
 * builds one from a JSON object's "id" and "title" strings.
 */
package app.dating.profile

import app.util.android.getRequiredString
import app.util.JsonParser
import org.json.JSONObject
import picker.GenderOption

data class DatingGender(
    override val id: String,
    override val title: String
) : GenderOption {
    companion object : JsonParser<DatingGender> {
        override fun parse(jsonObject: JSONObject): DatingGender {
            return DatingGender(
                id = jsonObject.getRequiredString("id"),
                title = jsonObject.getRequiredString("title")
            )
        }
    }
}
