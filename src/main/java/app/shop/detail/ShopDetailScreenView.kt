/*
 * Shows a product page whose footer holds a quantity stepper and whose image header lists the
 * product's labels as tags. Assigning shopItem drives both: a non-null product animates the footer
 * in, and null animates it out. The stepper reads its count from shopOrder and writes changes back
 * through it.
 */
package app.shop.detail

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import app.compose.Tag
import app.catalog.Product
import shop.ShopItemTracker
import shop.ShopStepper
import nl.fentevex.textpage.TextPageScreenView
import app.theme.AppTheme
import app.util.screenPadding

class ShopDetailScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val shopOrder: ShopItemTracker,
) : TextPageScreenView(context, lifecycleOwner) {

    /**
     * Held in snapshot state, so composables reading shopItem recompose when it is reassigned.
     */
    private val shopItemState: MutableState<Product?> = mutableStateOf(null)
    var shopItem by shopItemState

    @Composable
    override fun renderFooterContent() {
        // derivedStateOf recomposes this only when the product's presence flips, not on every
        // product change.
        val visible by remember { derivedStateOf { shopItem != null } }
        val enter = fadeIn() + expandVertically()
        val exit = shrinkVertically() + fadeOut()

        AnimatedVisibility(
            visible = visible,
            enter = enter,
            exit = exit,
        ) {

            // AnimatedVisibility keeps its content composed through the exit animation after
            // shopItem turns null, so this holds the last non-null product. For example, with
            // product A shown and shopItem then set to null, the stepper keeps showing A while it
            // fades out, rather than hitting the `!!`.
            val realShopItem = rememberConditionallyUpdatedState(shopItem) { it != null }.value!!

            Box(
                Modifier
                    .screenPadding()
                    .padding(vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A product with no entry in shopOrder shows a quantity of 0.
                val shopItemOrderCount = remember { derivedStateOf { shopOrder.findEntry(realShopItem) } }
                ShopStepper(
                    shopItemOrderCount.value?.quantity2 ?: 0,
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
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            FlexRow(8.dp, 8.dp, Alignment.Start) {
                shopItem?.labels?.forEach { label ->
                    Tag(
                        label.title.orEmpty(),
                        if (label.state == Product.Label.LabelState.DISABLED) Color(0xFF999999) else AppTheme.colors.onOverlay,
                    )
                }
            }
        }
    }
}

/**
 * The last [value] that passed [condition]; starts with [value] itself.
 */
@Composable
private fun <T> rememberConditionallyUpdatedState(value: T, condition: (T) -> Boolean): State<T> {
    val state = remember { mutableStateOf(value) }
    // This writes during composition, and values that fail the condition are ignored.
    if (condition(value)) state.value = value
    return state
}
