/*
 * Builds a catalog product from a JSON object: its id, title, text, price, image, per-user limit
 * and a list of labels, one per entry of the labels array.
 */
package app.catalog

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredDouble
import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

class Product(jsonObject: JSONObject) {
    val id: String? = jsonObject.getOptionalString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    val text: String = jsonObject.getRequiredString("text", "")
    val price: Double = jsonObject.getRequiredDouble("price", 0.0)
    val image: String? = jsonObject.getOptionalString("image")
    val maxRemainingForUser: Int = jsonObject.getRequiredInt("maxRemainingForUser", 0)
    /**
     * When the labels lookup yields null, the list is empty rather than null.
     */
    val labels: List<Label> = jsonObject
        .getOptionalJsonArray("labels")
        ?.mapObjectList { Label(it) } ?: emptyList()

    class Label(jsonObject: JSONObject) {
        val state: LabelState
        val title: String?

        init {
            val type = jsonObject.getOptionalString("type")
            // A type that is absent or matches no LabelState value falls back to ENABLED; for
            // example "disabled" gives DISABLED, while "hidden" or a missing type gives ENABLED.
            this.state = LabelState.values().firstOrNull { it.value == type } ?: LabelState.ENABLED
            this.title = jsonObject.getOptionalString("title")
        }

        enum class LabelState(val value: String) {
            ENABLED("enabled"),
            DISABLED("disabled");
        }
    }
}
