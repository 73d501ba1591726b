/*
 * Shows a single-select picker of bulletin categories and passes the chosen one to the caller.
 * Each reload installs a pager that fetches pages of 20 from the categories endpoint. Loaded items
 * go to the base picker's list handling, and failures raise its error alert. The screen starts
 * hidden, and its title is set when it is attached.
 */
package bulletin2

import app.banner.PagedListRequest
import app.resources.Strings
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen
import picker.BasePickerScreen

/**
 * With multiSelect off, the first selected item is the one the user picked.
 */
class BulletinCategoryScreen(selectedCategory: List<BulletinCategory>, private val onCategorySelected: (category: BulletinCategory) -> Unit): BasePickerScreen(multiSelect = false, selectedItems = ArrayList(selectedCategory), onSelected = {onCategorySelected(it.first() as BulletinCategory)}) {

    private val selectedCategories = selectedCategory

    private val screenView by lazy { BulletinCategoryScreenView(context, this) }

    init {
        // Starts hidden until something makes it visible.
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    override fun reload(reload: Boolean) {
        super.reload(reload)
        // Passing the reload flag lets both success and failure handling know whether this load
        // came from a reload.
        setPager(PagedListRequest(20, getPage(), requestUrlPath = "bulletinCategories", parseItemFunction = {BulletinCategory(it)}, onSuccess = {_, items -> onItemsLoaded(reload, items as List<*>)}, onFailure = {_, _ -> showErrorAlert(reload)}))
    }

    override val listView: BulletinCategoryScreenView
        get() = screenView

    override fun onAttach() {
        super.onAttach()
        listView.title = StringResolver.getString(context, Strings.bulletinCategoryTitle)
    }
}
