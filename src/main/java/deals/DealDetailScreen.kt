/*
 * Shows one deal on a text page, using either an item passed in or one fetched by id from the
 * deal-items path. onShow wires the view callbacks, registers onItemUpdated in the shared
 * ListenerRegistry under PromoItem, and then binds the held deal or loads it. onDetach removes
 * that listener and cancels the load. A successful load stores the deal and sends it to every
 * registered PromoItem listener. Because this screen's own onItemUpdated is among them, the result
 * reaches the view through bindDeal.
 */
package deals

import android.net.Uri
import android.view.View
import app.banner.ListRequest
import app.core.DialogState
import app.core.ListenerRegistry
import app.resources.Strings
import app.util.android.StringResolver
import app.util.openCustomTab
import content.featured.PromoItem
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

class DealDetailScreen(
    private val itemId: String
) : ActivityAwareScreen() {
    /**
     * The deal is set even when its id is null and itemId becomes empty, so onShow binds it rather
     * than fetching.
     */
    constructor(item: PromoItem) : this(item.id.orEmpty()) {
        this.deal = item
    }

    private var dealLoader: ListRequest? = null
    private var deal: PromoItem? = null

    /**
     * Built on first access with whatever deal is set at that moment. Later loads reach the view
     * through bindDeal.
     */
    private val viewState: Lazy<DealsDetailScreenView> = lazy { DealsDetailScreenView(context, this, deal) }
    private val view: DealsDetailScreenView
        get() = viewState.value

    /**
     * Cancels any earlier request first, so a pull-to-refresh or a retry does not leave two loads
     * running.
     */
    private fun getDeal() {
        dealLoader?.cancel()

        view.isRefreshing = true

        dealLoader = ListRequest(
            requestUrlPath = "deal-items/$itemId",
            parseItemFunction = { PromoItem(it) },
            onSuccess = { item ->
                view.isRefreshing = false
                this@DealDetailScreen.deal = item as PromoItem
                // Notify everyone listening for deal updates
                ListenerRegistry.listeners[PromoItem::class]?.forEach { listener ->
                    @Suppress("UNCHECKED_CAST")
                    (listener as (List<PromoItem>) -> Unit).invoke(listOf(item))
                }
            },
            onFailure = { _, _ ->
                view.isRefreshing = false

                val dialogState = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.dealErrorTitle)
                    text = StringResolver.resolve(context, Strings.dealErrorMessage)
                    // Retry calls getDeal again, which cancels the failed loader and turns the
                    // refresh indicator back on.
                    setConfirmButton(StringResolver.resolve(context, Strings.retry)) { getDeal() }
                    setCancelButton(StringResolver.resolve(context, Strings.cancel))
                }

                view.alertHandler = dialogState
            }
        )
    }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    // Picks up the updated copy of the shown deal, if the list contains it
    private fun onItemUpdated(items: List<PromoItem>) {
        // Matches on the held deal's id. With no deal held, only items whose id is null match.
        val match = items.firstOrNull { it.id == deal?.id }

        if (match != null) {
            deal = match
            bindDeal()
        }
    }

    private fun bindDeal() {
        deal?.let { deal ->
            view.deal = deal
            view.imageUrl = deal.image
            view.title = deal.title
            view.subtitle = deal.subtitle

            view.showTitleHeaderLine = true

            view.setHtmlText(deal.description)
        }
    }

    /**
     * Drops any error dialog from the view, then onHide unregisters the listener and cancels the
     * pending load.
     */
    override fun onDetach() {
        super.onDetach()

        view.alertHandler = null
        onHide()
    }

    override fun createView(): View = view

    private fun onHide() {

        @Suppress("UNCHECKED_CAST")
        val listeners = ListenerRegistry.listeners.getOrPut(PromoItem::class) { mutableListOf() } as MutableList<(List<PromoItem>) -> Unit>

        // Removal works because Kotlin bound references to the same method on the same receiver
        // compare equal.
        listeners.remove(this::onItemUpdated)

        ListenerRegistry.listeners[PromoItem::class] = listeners as MutableList<(List<Any>) -> Unit>

        dealLoader?.cancel()
    }

    override fun onShow() {
        super.onShow()

        // These callbacks are reassigned on every show, replacing the earlier ones. This is also
        // the first access that builds the lazy view.
        view.onBackButtonClicked = { navigator?.goBack() }
        view.onRefreshPulled = { getDeal() }
        view.openURL = { url -> context.openCustomTab(Uri.parse(url)) }

        @Suppress("UNCHECKED_CAST")
        val listeners = ListenerRegistry.listeners.getOrPut(PromoItem::class) { mutableListOf() } as MutableList<(List<PromoItem>) -> Unit>

        // Registered before any load starts, so this screen receives its own successful result
        // through onItemUpdated.
        listeners.add(this::onItemUpdated)

        ListenerRegistry.listeners[PromoItem::class] = listeners as MutableList<(List<Any>) -> Unit>

        // A deal given to the constructor is bound directly. A screen built from an id alone
        // fetches the deal.
        if (deal == null) {
            getDeal()
        }
        else {
            bindDeal()
        }
    }
}
