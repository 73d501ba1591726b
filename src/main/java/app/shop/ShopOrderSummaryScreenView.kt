/*
 * Shows an order summary in Compose inside a view-based screen host: HTML terms text, one cell per
 * tracked entry, the order total, an optional member-card field, a terms checkbox and a submit
 * button. The public state properties are written by the owner or by the UI, and every change to
 * them recomposes the screen. The callback properties hand back, item, link, card-picker and
 * submit taps to the owner. Quantity edits go straight into shopOrder, and the total and the
 * button's enabled state are derived from its entries.
 */
package app.shop

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.resources.Strings
import membercard.MemberCard
import app.compose.AnimatedLoaderOverlay
import app.compose.ClickableLinkText
import app.compose.LabeledCheckBox
import app.compose.MultiSelectInputField
import app.compose.NavigationBackButton
import app.compose.SectionHeader
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMButton
import app.util.bottomButtonPadding
import app.util.formatCurrency
import app.util.hasLinkValue
import app.util.textWithLink
import nl.fentevex.base.screens.base.ComposeScreenView
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.catalog.Product
import shop.ShopItemEntry
import shop.ShopItemTracker
import shop.ShopListItemCell
import shop.ShopVariant
import app.richtext.HtmlText
import app.richtext.rememberHtmlCompose

/**
 * shopType supplies the member-card flag and the terms HTML. shopOrder is read while composing and
 * written by quantity changes in the item cells.
 */
class ShopOrderSummaryScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val shopType: ShopVariant,
    private val shopOrder: ShopItemTracker
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Toggled only by the terms checkbox, and one of the three conditions that enable submit.
     */
    var isTermsAccepted by mutableStateOf(value = false)
    /**
     * Its title fills the member-card field; while null it blocks submit, but only when
     * memberCardShop is true.
     */
    var memberCardInput by mutableStateOf<MemberCard?>(null)
    var isLoading by mutableStateOf(value = false)
    /**
     * Rendered only while non-null and its isVisible is true.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)
    var scrollOffset by mutableStateOf(0f)

    /**
     * Read once when the view is built, so for the screen's lifetime it decides whether the
     * member-card field is shown and required.
     */
    private val memberCardShop = shopType.repositoryProvider().useMemberCards


    /**
     * Every callback defaults to a no-op, so taps do nothing until the owner assigns a handler.
     */
    var onBackButtonClicked = {}
    var onShopItemClicked: (Product) -> Unit = {}
    var onTermsLinkClicked = {}
    var onSelectMemberCardButtonClicked: () -> Unit = {}
    var onSubmitButtonClicked = {}

    /**
     * Folds price times quantity2 over all entries starting at 0.0, so an empty order totals 0.0;
     * for example 2.5 × 2 plus 1.0 × 3 gives 8.0.
     */
    private val totalAmount by derivedStateOf {
        shopOrder.entries.fold(0.0) { acc, entry ->
            acc + (entry.item.price * entry.quantity2)
        }
    }

    // A member card is only required when the shop uses member cards
    private val isMemberCardReady by derivedStateOf { memberCardShop.not() || (memberCardInput != null) }

    init {
        // Matching the parent in both directions makes the compose view fill the host.
        val marginLayoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.MATCH_PARENT
        )
        composeView.layoutParams = marginLayoutParams
        setupView(composeView)

        // ScreenContent is wrapped in AppThemeForSystem, and the composables below read colors and
        // typography from AppTheme.
        composeView.setContent {
            AppThemeForSystem {
                ScreenContent()
            }
        }
    }

    @Composable
    private fun AppBarAndStatusBar(
        modifier: Modifier = Modifier,
        title: @Composable () -> Unit
    ) {
        ZMTopAppBarAndStatusBar(
            modifier = modifier,
            title = title,
            navigationIcon = {
                NavigationBackButton {
                    onBackButtonClicked()
                }
            }
        )
    }

    @Composable
    private fun ScreenContent() {
        // The list takes all height left between the app bar and the submit button through
        // weight(1f), keeping the button at the bottom.
        Column(modifier = Modifier.fillMaxSize()) {
            AppBarAndStatusBar(title = {
                Text(text = stringResource(Strings.shop_summary_title))
            })

            val shopEntries = shopOrder.entries

            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(AppTheme.colors.background)
                    .padding(vertical = AppSpacing.verticalPadding)
            ) {
                item {
                    val shopTitle = shopType.termsSelector(AppConfig.partSettings.stringsConfig)
                    // termsSelector can return null, and a null result is rendered from an empty
                    // string.
                    val richTextState = rememberHtmlCompose(html = shopTitle ?: "")
                    HtmlText(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = AppSpacing.horizontalPadding),
                        text = richTextState.annotatedResult
                    )
                    Spacer(Modifier.height(5.dp))
                    SectionHeader(text = stringResource(Strings.shop_summary_items_header))
                }

                // Every entry gets a cell, whatever its quantity.
                items(
                    items = shopEntries
                ) { entry: ShopItemEntry ->
                    val firstItemTitle = shopOrder.entries.firstOrNull()?.item?.title
                    val lastItemTitle = shopOrder.entries.lastOrNull()?.item?.title

                    ShopListItemCell(
                        shopItem = entry.item,
                        quantity = entry.quantity2,
                        isFirst = (entry.item.title == firstItemTitle),
                        isLast = (entry.item.title == lastItemTitle),
                        onChange = { newQuantity ->
                            shopOrder.update(entry.item, newQuantity, true)
                        },
                        onClick = {
                            onShopItemClicked(entry.item)
                        }
                    )
                }
                item {
                    SummaryHeader()
                }
            }

            // With terms accepted, one entry at quantity 1 and a shop without member cards, the
            // button is enabled; setting that quantity to 0 disables it again.
            ZMButton(
                onClick = { onSubmitButtonClicked() },
                modifier = Modifier.bottomButtonPadding(),
                enabled = isTermsAccepted && shopOrder.entries.any { it.quantity2 > 0 } && isMemberCardReady
            ) {
                Text(text = stringResource(Strings.shop_summary_submit))
            }
        }
        // The overlay is always composed and gets isLoading to decide what to show.
        AnimatedLoaderOverlay(isLoading)
        if (alertHandler?.isVisible == true) {
            // The non-null assertion relies on the visibility check just above within the same
            // composition.
            ZMAlertForHandler(alertHandler!!)
        }
    }


    @Composable
    private fun SummaryHeader() {
        Spacer(Modifier.height(30.dp))
        Column(modifier = Modifier.padding(horizontal = AppSpacing.horizontalPadding)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                Text(
                    text = stringResource(Strings.shop_summary_total),
                    color = AppTheme.colors.text,
                    style = AppTheme.typography.body
                )
                Spacer(Modifier.width(15.dp))
                // Reading totalAmount here makes the total follow the derived state.
                val text = formatCurrency(totalAmount)
                Text(
                    text = text,
                    color = AppTheme.colors.text,
                    style = AppTheme.typography.headline
                )
            }

            if (memberCardShop) {
                Spacer(Modifier.height(35.dp))

                // A tap only calls the owner's callback; the field shows a card only after the
                // owner assigns memberCardInput.
                MultiSelectInputField(label = stringResource(Strings.shop_summary_member_card_label), text = memberCardInput?.title ?: "", onClick = { onSelectMemberCardButtonClicked() }, placeholder = stringResource(Strings.shop_summary_member_card_placeholder), enabled = true)
            }

            Spacer(Modifier.height(35.dp))
            LabeledCheckBox (
                checked = isTermsAccepted,
                onCheckedChange = { isTermsAccepted = it },
                modifier = Modifier.align(Alignment.Start)
            ) {
                TermsSection()
            }
        }
    }

    @Composable
    private fun TermsSection() {
        val termsText = buildAnnotatedString {
            textWithLink(Strings.shop_summary_terms_text, Strings.shop_summary_terms_link)
        }
        // The hit-test lambda is kept across recompositions and rebuilt only when termsText
        // changes.
        val isLinkAt = remember(termsText) {
            { offset: Int -> termsText.hasLinkValue(offset) }
        }
        ClickableLinkText(
            text = termsText,
            isClickable = isLinkAt,
            onClick = { offset ->
                if (termsText.hasLinkValue(offset)) {
                    onTermsLinkClicked()
                }
            }
        )
    }
}
