/*
 * Requests one page of Ixvario items for an ItemType and sends the request as soon as the object
 * is constructed. It asks for the children of parentId when one is given, or otherwise for the top
 * level. Each JSON object in the response is turned into an item by Ixvario.factory.
 */
package ui.itemlist

import ixvario.Ixvario
import app.banner.PagedRequest
import app.config.ItemType
import app.core.AppConfig
import org.json.JSONObject

class ItemPageRequest(
    private val itemType: ItemType,
    private val parentId: String? = null,
    pageSize: Int = 20,
    pageNumber: Int = 1,
    onSuccess: (Int, List<Ixvario>) -> Unit,
    onFailure: (String, Int?) -> Unit
) : PagedRequest(pageSize, pageNumber, { total, items -> onSuccess(total, items as List<Ixvario>) }, onFailure) {

    init {
        // Constructing the request executes it, so creating one starts the load.
        execute()
    }

    // The children path is used with showEmptyGroups=false. Without a parent, nodeLevel=0 is added
    // as well.
    override val url: String get() = parentId?.let {
        AppConfig.urls
            .apiUrlWithPath("${itemType.apiPath}/$it/children", listOf("showEmptyGroups" to "false"))
    } ?: AppConfig.urls
        .apiUrlWithPath(itemType.apiPath, listOf("nodeLevel" to "0", "showEmptyGroups" to "false"))

    override fun parseItem(jsonObject: JSONObject) = Ixvario.factory(jsonObject)

}
