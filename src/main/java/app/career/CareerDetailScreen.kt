/*
 * Shows one career item on a text page, either from an item passed in or by loading it by itemId.
 * onShow wires the view callbacks, registers onItemUpdated in ListenerRegistry under
 * CareerItem::class, and then either loads or renders the item. onAttach and onDetach remove that
 * registration again. A successful load stores the item and broadcasts it to every registered
 * handler, so this screen renders it through its own onItemUpdated. The shared request field lets
 * a new load or an attach cancel the pending one.
 */
package app.career

import android.net.Uri
import android.view.View
import app.banner.ListRequest
import app.core.DialogState
import app.core.ListenerRegistry
import app.resources.Strings
import app.util.android.resolveString
import app.util.openCustomTab
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import nl.fentevex.textpage.TextPageScreenView
import org.json.JSONObject

internal class CareerDetailScreen : ActivityAwareScreen {

    // -----------------------------------------------------------------------------------------
    // INIT
    // -----------------------------------------------------------------------------------------

    /**
     * Constructor with career item.
     *
     * @param item Career item to show.
     */
    public constructor(item: CareerItem) : this(item.id) { this.item = item }

    /**
     * Constructor with identifier of career to show.
     *
     * @param itemId Identifier of career.
     */
    public constructor(itemId: String) {
        this.itemId = itemId
        // The screen starts in the GONE visibility state, whichever constructor is used.
        setVisibility2(VisibilityState.GONE)
    }

    // -----------------------------------------------------------------------------------------
    // PRIVATE
    // -----------------------------------------------------------------------------------------

    private val itemId: String

    /**
     * Null until passed in or loaded; showItem does nothing while it is null.
     */
    private var item : CareerItem? = null

    /**
     * Kept so getCareerItem and onAttach can cancel a pending load.
     */
    private var request : ListRequest? = null

    /**
     * Built on first access with the item held at that moment; later changes reach the view only
     * through showItem.
     */
    private val screenView : CareerDetailScreenView by lazy {
        CareerDetailScreenView(context, this, item)
    }

    private object CareerItemParser : (JSONObject) -> CareerItem {
        override fun invoke(json: JSONObject) = CareerItem(json)
    }

    private fun getCareerItem() {
        // Drops any earlier pending load before a new request replaces it in the field.
        request?.cancel()
        screenView.isRefreshing = true
        request = ListRequest(
            requestUrlPath = "career-items/" + itemId,
            parseItemFunction = CareerItemParser,
            onSuccess = success@ { item ->
                screenView.isRefreshing = false
                this.item = item as CareerItem
                // Sends a one-element list to every handler registered for CareerItem, including
                // this screen's onItemUpdated, which matches the id just stored and renders the
                // item.
                ListenerRegistry.listeners[CareerItem::class]?.forEach {
                    @Suppress("UNCHECKED_CAST")
                    val handler = it as (List<CareerItem>) -> Unit
                    handler(listOf(item))
                }
            },
            onFailure = error@ { _, _ ->
                screenView.isRefreshing = false
                // Shows an error dialog whose confirm button retries the same load and whose
                // cancel button only closes it.
                screenView.alertHandler = DialogState().apply {
                    title = context.resolveString(Strings.loadErrorTitle)
                    text = context.resolveString(Strings.loadErrorText)
                    setConfirmButton(context.resolveString(Strings.retry), {
                        getCareerItem()
                    })
                    setCancelButton(context.resolveString(Strings.cancel))
                }
            }
        )
    }

    private fun onItemUpdated(items: List<CareerItem>) {
        // Takes the first item whose id equals the current item's id; with no match nothing
        // changes.
        items.firstOrNull { it.id == item?.id }?.apply {
            item = this
            showItem()
        }
    }

    private fun showItem() {
        item?.also {
            screenView.apply {
                imageUrl           = it.imageUrl
                title              = it.title
                subtitle           = it.subtitle
                showTitleHeaderLine = true
                setHtmlText(it.htmlText)
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    // METHODS
    // -----------------------------------------------------------------------------------------

    override fun createView(): View = screenView

    override fun onAttach() {
        super.onAttach()

        // Unregister listener
        ListenerRegistry.apply {
            val list = listeners[CareerItem::class] ?: mutableListOf()
            // Removal works because bound references to onItemUpdated on this same instance
            // compare equal, even after the cast.
            @Suppress("UNCHECKED_CAST")
            list.remove(::onItemUpdated as (List<Any>) -> Unit)
            // Writes back a list even when none existed before, so the key is then always present.
            listeners[CareerItem::class] = list
        }

        // Reset state
        request?.cancel()
    }

    override fun onShow() {
        super.onShow()

        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }
        screenView.onRefreshPulled = ::getCareerItem
        screenView.openURL = {
            context.openCustomTab(Uri.parse(it))
        }

        // Register listener
        ListenerRegistry.apply {
            val list = listeners[CareerItem::class] ?: mutableListOf()
            // Registered before the load below, so a successful request's broadcast reaches this
            // screen.
            @Suppress("UNCHECKED_CAST")
            list.add(::onItemUpdated as (List<Any>) -> Unit)
            listeners[CareerItem::class] = list
        }

        // An item passed in is shown at once; without one, it is fetched by itemId.
        if (item == null) {
            getCareerItem()
        } else {
            showItem()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears any pending error dialog, and then drops the registration if a list exists.
        screenView.alertHandler = null
        ListenerRegistry.listeners[CareerItem::class]?.let {
            @Suppress("UNCHECKED_CAST")
            it.remove(::onItemUpdated as (List<Any>) -> Unit)
        }
    }
}
