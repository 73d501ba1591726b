/*
 * Shows a paginated, searchable list of items from one API path and keeps a selection that is
 * reported through onSelected. Typed text is debounced before it triggers a reload, and reload
 * builds an AlmanacSearchRequest whose results feed the paged list. onShow seeds the view's
 * selection from the constructor list. A tap either toggles an item directly or, with years
 * enabled, opens AlmanacItemEditScreen, whose callback replaces, adds or removes the item by id
 * and then reports the new selection.
 */
package app.almanac.select

import ixvario.Ixvario
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.config.ItemType
import app.core.AppConfig
import app.util.capitalizeFirst
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.PaginatedListScreen

class AlmanacItemPicker(

    private val apiPath: String,
    private val title: String,
    private val multiSelect: Boolean,
    private val selectedItems: MutableList<Ixvario>,
    private val onSelected: (List<Ixvario>) -> Unit,

) : PaginatedListScreen() {

    /**
     * @param multiSelect If multiple items or only one item can be selected
     * @param selectedItems List of selected items of this itemType
     * @param onSelected Called with the selected items when the selection is confirmed or an item is edited
     */
    constructor(

        itemType: ItemType,
        multiSelect: Boolean = true,
        selectedItems: MutableList<Ixvario>,
        onSelected: (List<Ixvario>) -> Unit,

    ) : this(
        itemType.apiPath,
        itemType.title.capitalizeFirst(),
        multiSelect,
        selectedItems,
        onSelected,
    )

    private val viewLazy = lazy {
        PersonalGroupEditListScreenView(context, this)
    }

    override val listView get() = viewLazy.value

    private var searchQuery = ""

    init {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // onEach runs on every text change, so the spinner turns on at once for a query
                // that will be searched (empty, or at least minQueryLength long). debounce waits
                // until typing pauses for 400 ms, and collectLatest drops work for values that
                // have been superseded.
                listView.searchTextFlow.onEach {
                    listView.setRefreshing(
                        it.length >= listView.minQueryLength || it.isEmpty())
                }.debounce(400L).collectLatest {
                    // When the settled text equals the current query, no reload happens, so the
                    // spinner that onEach turned on is switched off here.
                    if (searchQuery != it) {
                        searchQuery = it
                        reload(true)
                    } else {
                        listView.setRefreshing(false)
                    }
                }
            }
        }
    }

    override fun reload(isRefresh: Boolean) {

        // A non-empty query shorter than minQueryLength makes no request; with minQueryLength 3,
        // "ab" returns here while "" loads the unfiltered list.
        if (searchQuery.length < listView.minQueryLength &&
            searchQuery.isNotEmpty()
        ) {
            return
        }

        super.reload(isRefresh)

        // An empty query is passed as null, so the request adds no q parameter.
        setPager(AlmanacSearchRequest(
            apiPath = apiPath,
            pageNumber = getPage(),
            query = searchQuery.takeIf { it.isNotEmpty() },
            onSuccess = { _, items -> onItemsLoaded(isRefresh, items) },
            onFailure = { _, _ -> showErrorAlert(isRefresh) },
        ))

    }

    override fun onItemClicked(item: Any?) {
        item as Ixvario
        onItemSelected(item)
    }

    protected fun onItemSelected(item: Ixvario) {

        if (listView.isYearsEnabled) {

            val selected =
                listView.selectedItems.find { it.id == item.id }

            // When the item is already selected, that selected instance is edited and the editor
            // gets true, so it fills in the saved years; otherwise the tapped item is edited and
            // its year fields start empty.
            val toEdit = selected ?: item

            navigator?.push(

                AlmanacItemEditScreen(toEdit, selected != null) { edited ->

                    if (edited != null) {
                        // Matching is by id, so a saved item replaces its selected entry in place;
                        // a new item is added, and in single-select mode the list is cleared
                        // first.
                        val index = listView.selectedItems.indexOfFirst { it.id == edited.id }
                        if (index >= 0) {
                            listView.selectedItems[index] = edited
                        } else {
                            if (!multiSelect) {
                                listView.selectedItems.clear()
                            }
                            listView.selectedItems.add(edited)
                        }
                    } else {
                        // A null result comes from confirming removal and drops every entry with
                        // the tapped item's id.
                        listView.selectedItems.removeAll { it.id == item.id }
                    }

                    onSelected(listView.selectedItems.toList())

                }

            )

        } else {

            // Without years, a tap toggles the item. removeAll returns true when the item was
            // selected and has now been removed; otherwise the item is added, replacing any
            // earlier pick in single-select mode.
            if (!listView.selectedItems.removeAll { it.id == item.id }) {
                if (!multiSelect) {
                    listView.selectedItems.clear()
                }
                listView.selectedItems.add(item)
            }

        }

    }

    override fun onShow() {

        super.onShow()

        listView.isYearsEnabled =
            AppConfig.partSettings.yearsEnabled

        listView.title = title
        listView.selectedItems.addAll(selectedItems)
        selectedItems.clear() // seeded once: onShow runs again when the year editor closes

        // Confirming reports a copy of the selection and leaves the screen.
        listView.onSelectClicked = {
            onSelected(listView.selectedItems.toList())
            navigator?.goBack()
        }

    }

}
