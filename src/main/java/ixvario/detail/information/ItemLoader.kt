package ixvario.detail.information

import app.banner.SingleRequest
import app.config.ItemType
import app.core.AppConfig
import ixvario.Ixvario
import org.json.JSONObject

/**
 * Loads one ixvario item (GET {apiPath}/{id}). Constructing it sends it; [onSuccess] gets the
 * item, [onFailure] a message and the status code (null for a local failure). A missing item
 * (404) also ends in [onFailure].
 */
class ItemLoader(
    itemType: ItemType,
    itemId: String,
    onSuccess: (Ixvario) -> Unit,
    onFailure: (message: String, statusCode: Int?) -> Unit,
) : SingleRequest(
    onSuccess = { item -> if (item is Ixvario) onSuccess(item) else onFailure("Item not found", 404) },
    onFailure = onFailure,
) {
    override val url: String = AppConfig.urls.apiUrlWithPath("${itemType.apiPath}/$itemId")

    override fun parseItem(json: JSONObject): Any? = Ixvario.factory(json)

    init {
        execute()
    }
}
