/*
 * Loads picker items page by page from a remote endpoint, then shows them in a plain
 * PickerScreenView. The base class never receives items directly; each reload installs a
 * PagedListRequest for the current page. Its parsed result goes to onItemsLoaded, and a failure
 * shows an error alert.
 */
package picker

import app.banner.PagedListRequest
import app.core.AppConfig
import org.json.JSONObject

open class RemotePickerScreen(
    private val title: String,
    private val requestBaseUrl: String = AppConfig.urls.currentBaseUrl(),
    private val requestUrlPath: String,
    private val list: List<Any?>? = null,
    private val parseItemFunction: (JSONObject) -> GenderOption,
    multiSelect: Boolean,
    singleSelect: Boolean = false,
    selectedItems: List<GenderOption>,
    onSelected: (List<GenderOption>) -> Unit,
) : BasePickerScreen(
    items = null,
    multiSelect = multiSelect,
    selectedItems = selectedItems.toMutableList(),
    onSelected = onSelected
) {

    /**
     * This runs during construction, so the flag is set before onAttach copies it into the view's
     * canBeEmpty.
     */
    init {
        setSingleSelect(singleSelect)
    }

    /**
     * Convenience form for a single nullable value. It always disables multi-select, and its
     * multiSelect argument switches on the clearable singleSelect mode instead. The initial
     * selection is empty or holds one item. The callback receives the first selected item, or null
     * if the user cleared it.
     */
    constructor(
        title: String,
        requestBaseUrl: String = AppConfig.urls.currentBaseUrl(),
        requestUrlPath: String,
        list: List<Any?>? = null,
        parseItemFunction: (JSONObject) -> GenderOption,
        multiSelect: Boolean = false,
        singleSelect: GenderOption?,
        onSelected: (GenderOption?) -> Unit
    ) : this(
        title = title,
        requestBaseUrl = requestBaseUrl,
        requestUrlPath = requestUrlPath,
        list = list,
        parseItemFunction = parseItemFunction,
        multiSelect = false,
        singleSelect = multiSelect,
        selectedItems = listOfNotNull(singleSelect),
        onSelected = { onSelected(it.firstOrNull()) }
    )

    override val listView: PickerScreenView by lazy {
        object : PickerScreenView(context, this@RemotePickerScreen) {}
    }

    override fun reload(isRefresh: Boolean) {
        super.reload(isRefresh)
        // The request is built after super.reload so that getPage reflects any page reset the base
        // performs.
        setPager(PagedListRequest(
            pageNumber = getPage(),
            requestBaseUrl = requestBaseUrl,
            requestUrlPath = requestUrlPath,
            params = list,
            parseItemFunction = parseItemFunction,
            onSuccess = { response, parsed -> onItemsLoaded(isRefresh, parsed as List<Any?>) },
            onFailure = { error, statusCode -> showErrorAlert(isRefresh) }

        ))
    }

    override fun onAttach() {
        super.onAttach()

        listView.title = title
    }



}
