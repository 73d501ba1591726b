/*
 * Loads one product by id from the route for its shop type and copies its fields into a detail
 * view. If the screen is built with a product, that product is shown at once and then reloaded
 * from the network when the screen attaches. Pull-to-refresh and the error dialog's retry run the
 * same load. Only one request is kept at a time, because each new load cancels the previous one
 * and pausing cancels it too.
 */
package app.shop.detail

import android.view.View
import app.banner.ListRequest
import app.catalog.Product
import app.core.DialogState
import app.util.android.StringResolver
import app.util.formatCurrency
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import app.resources.Strings
import shop.ShopItemTracker
import shop.ShopVariant

class ShopItemViewModel(
    private val shopType: ShopVariant,
    private val shopItemId: String
) : ActivityAwareScreen() {

    /**
     * This constructor sets shopItem, so onAttach can bind the given product before the network
     * load returns.
     */
    constructor(shopType: ShopVariant, shopItem: Product) : this(shopType, shopItem.id.orEmpty()) {
        this.shopItem = shopItem
    }

    private val shopTypeInfo: ShopItemTracker = ShopItemTracker.forShopType(shopType)
    private var shopItem: Product? = null
    /**
     * The view is created on first use, in createView or onAttach, so context is read only at that
     * point.
     */
    private val view: ShopDetailScreenView by lazy { ShopDetailScreenView(context, this, shopTypeInfo) }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    override fun createView(): View = view

    override fun onAttach() {
        super.onAttach()
        view.onBackButtonClicked = {
            navigator?.goBack()
        }
        view.onRefreshPulled = {
            loadShopItem()
        }

        bindShopItem()
        loadShopItem()
    }

    private var loadJob: ListRequest? = null

    override fun onPause() {
        super.onPause()
        loadJob?.cancel()
    }

    private fun loadShopItem() {
        // Cancelling the earlier request keeps a late response from overwriting newer data or
        // clearing the refresh indicator too early.
        loadJob?.cancel()
        view.isRefreshing = true
        loadJob = ListRequest(
            requestUrlPath = shopType.itemRoute(shopItemId),
            parseItemFunction = { data -> Product(data) },
            onSuccess = {
                view.isRefreshing = false
                shopItem = it as Product
                bindShopItem()
            },
            onFailure = { _, _ ->
                view.isRefreshing = false
                view.alertHandler = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.loadErrorTitle)
                    text = StringResolver.resolve(context, Strings.loadErrorMessage)
                    setConfirmButton(StringResolver.resolve(context, Strings.retry)) {
                        loadShopItem()
                    }
                    setCancelButton(StringResolver.resolve(context, Strings.cancel))
                }
            })
    }

    private fun bindShopItem() {
        shopItem?.let {
            view.shopItem = it
            view.title = it.title
            view.subtitle = formatCurrency(it.price)
            view.htmlString = it.text
            view.imageUrl = it.image
            view.showTitleHeaderLine = false
            view.useImagePlaceHolder = true
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the alert drops any error dialog that is still pending, so it is not shown once
        // the screen is detached.
        view.alertHandler = null
    }
}
