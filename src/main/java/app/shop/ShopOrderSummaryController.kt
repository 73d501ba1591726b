package app.shop

import app.ixvario.edit2.ShopOrderClearedEvent
import app.core.DialogState
import app.core.EventBus
import app.shop.detail.ShopItemViewModel
import app.util.android.StringResolver
import membercard.MemberCard
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreen
import picker.RemotePickerScreen
import resources.Strings
import shop.ShopItemTracker
import shop.ShopVariant

class ShopOrderSummaryController(private val shopType: ShopVariant) : ActivityAwareScreen() {

    /**
     * Holds the request in flight so it can be cancelled when the screen stops or replaced on
     * retry.
     */
    private var submitter: OrderSubmitter? = null

    private val shopOrder : ShopItemTracker = ShopItemTracker.create(shopType)

    private val shopView by lazy { ShopOrderSummaryScreenView(context, this, shopType, shopOrder) }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    override fun onDetach() {
        super.onDetach()

        shopView.setAlertHandler(null)
    }

    override fun onStart() {
        super.onStart()

        // Removes entries set to zero while away, such as on the item detail screen, so the
        // summary lists only ordered items.
        shopOrder.entries.removeAll { entry -> entry.quantity == 0 }
    }

    override fun onStop() {
        super.onStop()

        // Cancels the request in flight. Only submitOrder starts a new one.
        submitter?.cancel()
    }

    override fun onShow() {
        super.onShow()

        shopView.setOnBackButtonClicked {
            navigator?.goBack()
        }

        shopView.setOnShopItemClicked { item ->
            navigator?.navigate(ShopItemViewModel(shopType, item))
        }

        shopView.setOnSelectMemberCardButtonClicked {
            navigator?.navigate(
                RemotePickerScreen(
                    StringResolver.resolve(context, Strings.shopOrderSelectMemberCardTitle),
                    url = "users/me/cards",

                    parser = {
                        json -> MemberCard(json)
                    },

                    initialVal = shopView.getMemberCardInput(),

                    onValueSelected = { memberCard ->
                        shopView.setMemberCardInput(memberCard)
                    }
                )
            )
        }

        shopView.setOnTermsLinkClicked {
            navigator?.navigate(TextPageScreen(shopType.termsRoute))
        }

        shopView.setOnSubmitButtonClicked(::submitClicked)
    }

    /**
     * Does nothing until the terms are accepted, then asks for confirmation before anything is
     * sent.
     */
    private fun submitClicked() {
        val termsAccepted = shopView.isTermsAccepted()

        if (!termsAccepted) {
            return
        }

        val alertHandler = DialogState()

        alertHandler.setTitle(StringResolver.resolve(context, Strings.shopOrderConfirmTitle))
        alertHandler.setText(StringResolver.resolve(context, Strings.shopOrderConfirmText))

        alertHandler.setConfirmButton(StringResolver.resolve(context, Strings.shopOrderConfirmButton)) {
            submitOrder()
        }

        alertHandler.setCancelButton(StringResolver.resolve(context, Strings.cancel)) { }

        shopView.setAlertHandler(alertHandler)
    }

    override fun getContentView(): ShopOrderSummaryScreenView {
        return shopView
    }

    private fun submitOrder() {
        // Cancels any earlier request first, so a retry leaves at most one submitter tracked.
        submitter?.cancel()

        shopView.setLoading(true)

        submitter = OrderSubmitter(
            shopType,
            shopOrder,

            termsAccepted = shopView.isTermsAccepted(),

            memberCardInput = shopView.getMemberCardInput(),

            onSuccess = {
                shopView.setLoading(false)

                shopView.setAlertHandler(
                    DialogState.createOk(
                        StringResolver.resolve(context, Strings.shopOrderSuccessTitle),
                        StringResolver.resolve(context, Strings.shopOrderSuccessText),
                    ) {
                        // The order is cleared and announced only after the success dialog is
                        // dismissed.
                        shopOrder.entries.clear()
                        EventBus.emit(ShopOrderClearedEvent())

                        navigator?.goBack()
                    }
                )
            },
            onFailure = { errorMessage ->
                shopView.setLoading(false)

                shopView.setAlertHandler(
                    DialogState.createRetry(
                        StringResolver.resolve(context, Strings.shopOrderFailureTitle),
                        errorMessage.ifEmpty { StringResolver.resolve(context, Strings.shopOrderFailureText) },
                    ) {
                        // A retry rebuilds the request from the current order and inputs.
                        submitOrder()
                    }
                )
            }
        )
    }
}
