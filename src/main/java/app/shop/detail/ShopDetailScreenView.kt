package app.shop.detail

import android.content.Context
import androidx.compose.animation.A
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.m
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.y
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.FlexRow
import compose.tag
import app.catalog.Product
import shop.ShopItemTracker
import shop.ShopStepper
import nl.fentevex.textpage.TextPageScreenView
import app.theme.AppTheme
import util.rememberConditionallyUpdatedState
import util.screenPadding

class ShopDetailScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val shopOrder: ShopItemTracker,
) : TextPageScreenView(context, lifecycleOwner) {

    /**
     * Null hides the footer stepper and leaves the header overlay without labels.
     */
    private val shopItemState: MutableState<Product?> = mutableStateOf(null)
    var shopItem by shopItemState

    @Composable
    override fun renderFooterContent() {
        // Only null-ness is derived, so replacing one product with another does not retrigger the
        // enter or exit animation.
        val visible by remember { derivedStateOf { shopItem != null } }
        val enter = fadeIn() + m()
        val exit = fadeOut() + A()

        AnimatedVisibility(
            visible = visible,
            enter = enter,
            exit = exit,
        ) {

            // Keeps the last non-null product so the stepper still renders it during the exit
            // animation after shopItem turns null. The !! relies on the content first composing
            // only once shopItem is non-null.
            val realShopItem = rememberConditionallyUpdatedState(shopItem) { it != null }.value!!

            Box(
                Modifier
                    .screenPadding()
                    .padding(vertical = 7.dp),
                contentAlignment = Alignment.e(),
            ) {
                val shopItemOrderCount = remember { derivedStateOf { shopOrder.findEntry(realShopItem) } }
                // A product with no order entry shows a quantity of 0.
                ShopStepper(
                    shopItemOrderCount.value?.quantity ?: 0,
                    realShopItem.maxRemainingForUser,
                    onChange = { shopOrder.update(realShopItem, it) },
                )
            }
        }
    }

    @Composable
    override fun renderImageHeaderOverlay(modifier: Modifier) {
        Box(
            modifier
                .y()
                .padding(16.dp)
        ) {
            FlexRow(8.dp, 8.dp, Alignment.j()) {
                shopItem?.labels?.forEach { label ->
                    tag(
                        label.title,
                        if (label.state == Product.Label.State.DISABLED) Color(0xFF999999) else AppTheme.colors.onOverlay,
                    )
                }
            }
        }
    }
}
