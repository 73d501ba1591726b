package deals

import android.net.Uri
import app.banner.ListRequest
import app.core.DialogState
import app.core.ListenerRegistry
import app.res.Strings
import app.util.android.StringResolver
import app.util.openCustomTab
import content.featured.PromoItem
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

class DealDetailScreen(
    private val itemId: String
) : ActivityAwareScreen() {
    /**
     * With a preloaded item, onShow binds it directly instead of fetching it by id.
     */
    constructor(item: PromoItem) : this(item.id) {
        this.deal = item
    }

    private var dealLoader: ListRequest? = null
    private var deal: PromoItem? = null

    /**
     * Built on first access, so the view keeps whatever deal is set at that moment. Later loads
     * reach the view only through bindDeal.
     */
    private val viewState: Lazy<DealsDetailScreenView> = lazy { DealsDetailScreenView(context, this, deal) }
    private val view: DealsDetailScreenView
        get() = viewState.value

    private fun getDeal() {
        // Cancel any request still running so only the latest response updates the view.
        dealLoader?.cancel()

        view.setRefreshing(true)

        // On success, deal is set and then the listeners are notified. This screen's own
        // onItemUpdated then matches the id and calls bindDeal.
        dealLoader = ListRequest(
            requestUrlPath = "deal-items/$itemId",
            parseItemFunction = { PromoItem(it) },
            onSuccess = { item ->
                view.setRefreshing(false)
                this@DealDetailScreen.deal = item
                // Notify everyone listening for deal updates
                ListenerRegistry.listeners[PromoItem::class]?.forEach { listener ->
                    @Suppress("UNCHECKED_CAST")
                    (listener as (List<PromoItem>) -> Unit).invoke(listOf(item))
                }
            },
            onFailure = { _: String, _: Int? ->
                view.setRefreshing(false)

                val dialogState = DialogState().apply {
                    setTitle(StringResolver.resolve(context, Strings.dealErrorTitle))
                    setText(StringResolver.resolve(context, Strings.dealErrorMessage))
                    setConfirmButton(StringResolver.resolve(context, Strings.retry)) { getDeal() }
                    setCancelButton(StringResolver.resolve(context, Strings.cancel))
                }

                view.setAlertHandler(dialogState)
            }
        )
    }

    init {
        visibility = VisibilityState.GONE
    }

    // Picks up the updated copy of the shown deal, if the list contains it
    private fun onItemUpdated(items: List<PromoItem>) {
        // With no deal yet, deal?.id is null, so no item matches unless its id is null.
        val match = items.firstOrNull { it.id == deal?.id }

        if (match != null) {
            deal = match
            bindDeal()
        }
    }

    private fun bindDeal() {
        deal?.let { deal ->
            view.setImageUrl(deal.image)
            view.setTitle(deal.title)
            view.setSubtitle(deal.subtitle)

            view.setShowTitleHeaderLine(true)

            view.setHtmlText(deal.description)
        }
    }

    override fun onDetach() {
        super.onDetach()

        view.setAlertHandler(null)
    }

    override fun getScreenView(): TextPageScreenView = view

    override fun onHide() {
        super.onHide()

        // The registry holds untyped entries. This cast assumes every entry under PromoItem
        // accepts a list of PromoItem.
        @Suppress("UNCHECKED_CAST")
        val listeners = ListenerRegistry.listeners.getOrPut(PromoItem::class) { mutableListOf<Any>() } as MutableList<(List<PromoItem>) -> Unit>

        // Bound references with the same receiver and function compare equal, so this removes the
        // one added in onShow.
        listeners.remove(this::onItemUpdated)

        ListenerRegistry.listeners[PromoItem::class] = listeners

        // Stop a running load so its callbacks don't update a hidden screen.
        dealLoader?.cancel()
    }

    override fun onShow() {
        super.onShow()

        view.setOnBackButtonClicked { navigator?.navigateBack() }
        view.setOnRefreshPulled { getDeal() }
        view.openURL = { url -> openCustomTab(context, Uri.parse(url)) }

        @Suppress("UNCHECKED_CAST")
        val listeners = ListenerRegistry.listeners.getOrPut(PromoItem::class) { mutableListOf<Any>() } as MutableList<(List<PromoItem>) -> Unit>

        listeners.add(this::onItemUpdated)

        ListenerRegistry.listeners[PromoItem::class] = listeners

        // A deal passed in or loaded earlier is rebound; otherwise it is fetched by itemId.
        if (deal == null) {
            getDeal()
        }
        else {
            bindDeal()
        }
    }
}
