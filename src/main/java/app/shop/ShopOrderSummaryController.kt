/*
 * Runs the order summary screen for one shop variant: it connects the view's buttons to navigation
 * and sends the order after the terms box is ticked and a confirm dialog is accepted. One
 * ShopItemTracker per variant is shared by the view and each OrderSubmitter. On success the user
 * must dismiss a dialog, and only then is the tracker emptied, a cleared event emitted and the
 * screen closed. At most one submitter is held; a new submit or onStop cancels the previous one.
 * Dialogs are shown by assigning a DialogState to the view's alertHandler.
 */
package app.shop

import android.view.View
import app.ixvario.edit2.ShopOrderClearedEvent
import app.core.DialogState
import app.core.EventBus
import app.shop.detail.ShopItemViewModel
import app.util.android.StringResolver
import membercard.MemberCard
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreen
import picker.RemotePickerScreen
import app.resources.Strings
import shop.ShopItemTracker
import shop.ShopVariant

class ShopOrderSummaryController(private val shopType: ShopVariant) : ActivityAwareScreen() {

    private var submitter: OrderSubmitter? = null

    private val shopOrder : ShopItemTracker = ShopItemTracker.forShopType(shopType)

    /**
     * Built on first access, so onDetach creates the view if it was never used.
     */
    private val shopView by lazy { ShopOrderSummaryScreenView(context, this, shopType, shopOrder) }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    override fun onDetach() {
        super.onDetach()

        shopView.alertHandler = null
    }

    override fun onStart() {
        super.onStart()

        // Items whose quantity dropped to zero are removed, so the summary lists only ordered
        // items.
        shopOrder.entries.removeAll { entry -> entry.quantity2 == 0 }
    }

    override fun onStop() {
        super.onStop()

        // Cancels a request still running when the screen stops.
        submitter?.cancel()
    }

    override fun onShow() {
        super.onShow()

        shopView.onBackButtonClicked = {
            navigator?.goBack()
        }

        shopView.onShopItemClicked = { item ->
            navigator?.push(ShopItemViewModel(shopType, item))
        }

        // The picker loads cards from users/me/cards, preselects the current card and writes the
        // choice back; the nullable cast lets the selection be cleared.
        shopView.onSelectMemberCardButtonClicked = {
            navigator?.push(
                RemotePickerScreen(
                    StringResolver.resolve(context, Strings.shopOrderSelectMemberCardTitle),
                    requestUrlPath = "users/me/cards",

                    parseItemFunction = {
                        json -> MemberCard(json)
                    },

                    singleSelect = shopView.memberCardInput,

                    onSelected = { memberCard ->
                        shopView.memberCardInput = memberCard as MemberCard?
                    }
                )
            )
        }

        shopView.onTermsLinkClicked = {
            navigator?.push(TextPageScreen(shopType.termsRoute))
        }

        shopView.onSubmitButtonClicked = ::submitClicked
    }

    private fun submitClicked() {
        val termsAccepted = shopView.isTermsAccepted

        // Without accepted terms the click does nothing and no dialog appears.
        if (!termsAccepted) {
            return
        }

        val alertHandler = DialogState()

        alertHandler.title = StringResolver.resolve(context, Strings.shopOrderConfirmTitle)
        alertHandler.text = StringResolver.resolve(context, Strings.shopOrderConfirmText)

        // The order is only sent from this confirm button; the cancel button's action is empty.
        alertHandler.setConfirmButton(StringResolver.resolve(context, Strings.shopOrderConfirmButton)) {
            submitOrder()
        }

        alertHandler.setCancelButton(StringResolver.resolve(context, Strings.cancel)) { }

        shopView.alertHandler = alertHandler
    }

    override fun createView(): View {
        return shopView
    }

    private fun submitOrder() {
        // Cancelling first means a retry or a repeated confirm leaves a single request running.
        submitter?.cancel()

        shopView.isLoading = true

        // Constructing the submitter sends the request at once, with terms and card read from the
        // view at this moment.
        submitter = OrderSubmitter(
            shopType,
            shopOrder,

            termsAccepted = shopView.isTermsAccepted,

            memberCardInput = shopView.memberCardInput,

            onSuccess = {
                shopView.isLoading = false

                shopView.alertHandler = (
                    DialogState.createOk(
                        StringResolver.resolve(context, Strings.shopOrderSuccessTitle),
                        StringResolver.resolve(context, Strings.shopOrderSuccessText),
                    ) {
                        // The order is cleared only when the user closes the success dialog.
                        shopOrder.entries.clear()
                        EventBus.emit(ShopOrderClearedEvent())

                        navigator?.goBack()
                    }
                )
            },
            onFailure = { errorMessage ->
                shopView.isLoading = false

                shopView.alertHandler = (
                    DialogState.createRetry(
                        StringResolver.resolve(context, Strings.shopOrderFailureTitle),
                        errorMessage.ifEmpty { StringResolver.resolve(context, Strings.shopOrderFailureText) },
                    ) {
                        // Retry goes through submitOrder again, reusing the same tracker and the
                        // view's current card and terms.
                        submitOrder()
                    }
                )
            }
        )
    }
}
