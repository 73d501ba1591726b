/*
 * Renders one shop-list row with a product image, title, price and a quantity control, and slides
 * a stepper in over the row's end when that control is tapped. Two remembered states drive this:
 * pressed shows the dimmed overlay and the stepper, and timeout holds the wall-clock millisecond
 * at which both close. Each touch on the picker pushes timeout two seconds ahead, and the keyed
 * effect restarts on every new value, so the picker closes two seconds after the last touch.
 * Quantity changes only go out through onChange; the row shows whatever quantity the caller passes
 * back in.
 */
package shop

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.Product
import app.catalog.Product.Label.LabelState
import app.core.AppSpacing
import app.resources.IconIds
import app.theme.AppTheme
import app.util.ShadowGravity
import app.util.clickableRipple
import app.util.conditional
import app.util.dropShadow
import app.util.formatCurrency
import app.util.shadowWithGravity
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.delay

/**
 * isFirst and isLast pick the top or bottom edge shadow and hide the trailing divider, so a list
 * of these cells reads as one card; quantity is not kept here and must be updated by the caller
 * after onChange.
 */
@Composable
fun ShopListItemCell(
    shopItem: Product,
    quantity: Int,
    isFirst: Boolean,
    isLast: Boolean,
    onChange: (Int) -> Unit = {},
    onClick: () -> Unit = {},
) {
    // True while the overlay and stepper are visible; it is reset only by onPressCancelled.
    val pressed = remember { mutableStateOf(false) }
    // Absolute deadline in System.currentTimeMillis() terms, with 0 meaning no picker timer is
    // running.
    val timeout = remember { mutableStateOf(0L) }

    // Reading the value as a delegate gives the effect below a key, so each new deadline cancels
    // the pending delay and starts a fresh one.
    val timeoutValue by timeout
    // Hides the quantity picker once the timeout has passed
    LaunchedEffect(timeoutValue) {
        // Zero is written on cancel, and the effect then restarts and does nothing.
        if (timeout.value > 0) {
            // The wait is the time left until the deadline, for example a deadline set 2000 ms
            // ahead and read 50 ms later waits 1950 ms; a deadline already passed gives a
            // non-positive delay, which returns at once.
            delay(timeout.value - System.currentTimeMillis())
            // This only runs if the deadline was not replaced during the wait, because a new
            // timeout value cancels this coroutine first.
            onPressCancelled(pressed, timeout)
        }
    }

    // Sets the deadline to two seconds from now; the picker background calls this on tap, so
    // touching the picker keeps it open.
    fun onLongPressStart() {
        timeout.value = System.currentTimeMillis() + 2000L
    }

    // Runs when the add icon or the quantity badge is tapped.
    fun onRepeatStep() {
        // From zero the first tap also adds one unit, but only when the user may still buy more;
        // the badge branch opens the picker without changing the quantity.
        if (quantity == 0) {
            if (shopItem.maxRemainingForUser > 0) {
                onChange(quantity + 1)
            }
            // pressed is still false here, so this call leaves timeout unchanged; the deadline is
            // set just below.
            onPressStarted(pressed, timeout)
        }
        // The picker opens even if no unit was added, for example at quantity 0 with nothing
        // remaining.
        pressed.value = true
        onLongPressStart()
    }

    // Shadows go on the outer column so the first row casts one upward and the last row casts one
    // downward, and a single-row list gets both.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .conditional(isLast) {
                shadowWithGravity(
                    ShadowGravity.BOTTOM,
                )
            }
            .conditional(isFirst) {
                shadowWithGravity(
                    ShadowGravity.TOP,
                )
            }
            .background(
                Color.White,
            ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .clipToBounds(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // IntrinsicSize.Max makes the box as tall as the product row, so the overlay's
            // fillMaxSize and the stepper's fillMaxHeight cover the row exactly; CenterEnd keeps
            // the stepper at the trailing edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Max),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // A tap anywhere on the row content calls onClick, except on the quantity control,
                // which has its own click handler.
                Row(
                    modifier = Modifier
                        .clickable { onClick() }
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The row fades to 40% opacity when the user has no remaining allowance (zero
                    // or less).
                    Row(
                        modifier = Modifier
                            .alpha(if (shopItem.maxRemainingForUser <= 0) 0.4f else 1f)
                            .padding(horizontal = AppSpacing.small, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The fixed 66 dp size with a 1:1 ratio keeps every row's image square,
                        // and ContentScale.Crop fills it without letterboxing.
                        Box(
                            modifier = Modifier
                                .size(66.dp)
                                .aspectRatio(1f, true)
                                .clip(AppTheme.shapes.image),
                            contentAlignment = Alignment.Center,
                        ) {
                            AsyncImage(
                                model = ImageRequest
                                    .Builder(LocalContext.current)
                                    .data(shopItem.image)
                                    .applyOptions(AppTheme.images.placeholder)
                                    .build(),
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                            )
                            // Only sold-out rows show a badge over the image, taken from the first
                            // label whose state is DISABLED; with no such label nothing is drawn,
                            // and a null title shows as empty text.
                            if (shopItem.maxRemainingForUser <= 0) {
                                shopItem.labels.firstOrNull { it.state == LabelState.DISABLED }?.let { label ->
                                    Text(
                                        text = label.title ?: "",
                                        modifier = Modifier
                                            .background(AppTheme.colors.error, RoundedCornerShape(4.dp))
                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = AppTheme.colors.onPrimary,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1,
                                        style = AppTheme.typography.label.copy(
                                            fontSize = 8.sp,
                                            fontWeight = FontWeight.Bold,
                                        ),
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.width(AppSpacing.small))

                        // The weight lets the title and price take the space left after the image
                        // and the quantity control, so long titles are cut to two lines and not
                        // pushed out.
                        Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(
                                text = shopItem.title,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                                style = AppTheme.typography.title,
                            )
                            Spacer(modifier = Modifier.height(5.dp))
                            Text(
                                text = formatCurrency(shopItem.price),
                                color = AppTheme.colors.onSurfaceVariant,
                                overflow = TextOverflow.Ellipsis,
                                style = AppTheme.typography.body,
                            )
                        }

                        Spacer(modifier = Modifier.width(15.dp))

                        // With a positive quantity a bordered count badge is shown; otherwise the
                        // add icon is shown. Both turn to the error colour when nothing remains.
                        if (quantity > 0) {
                            Text(
                                text = quantity.toString(),
                                modifier = Modifier
                                    .clickable { onRepeatStep() }
                                    .border(1.dp, AppTheme.colors.primary, RoundedCornerShape(50))
                                    .defaultMinSize(minWidth = 35.dp)
                                    .padding(horizontal = 8.dp, vertical = 2.dp),
                                color = if (shopItem.maxRemainingForUser <= 0) AppTheme.colors.error else AppTheme.colors.primary,
                                textAlign = TextAlign.Center,
                                style = AppTheme.typography.label,
                            )
                        } else {
                            Icon(
                                painter = painterResource(IconIds.add),
                                contentDescription = null,
                                modifier = Modifier
                                    .clickableRipple(false, shopItem.maxRemainingForUser > 0, 24.dp) { onRepeatStep() },
                                tint = if (shopItem.maxRemainingForUser <= 0) AppTheme.colors.error else AppTheme.colors.primary,
                            )
                        }
                    }
                }

                // Dimmed overlay that closes the quantity picker
                androidx.compose.animation.AnimatedVisibility(
                    visible = pressed.value,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // A tap on the dim layer closes the picker at once by clearing both pressed
                    // and the deadline.
                    Box(
                        modifier = Modifier
                            .clickableRipple(indication = null) { onPressCancelled(pressed, timeout) }
                            .background(Color.Black.copy(alpha = 0.2f))
                            .fillMaxSize(),
                    )
                }

                // Quantity picker
                androidx.compose.animation.AnimatedVisibility(
                    visible = pressed.value,
                    enter = slideInHorizontally { it },
                    exit = slideOutHorizontally { it },
                ) {
                    // A tap on the picker's own background only restarts the two-second deadline
                    // and does not close it.
                    Row(
                        modifier = Modifier
                            .clickableRipple(indication = null) { onLongPressStart() }
                            .dropShadow(alpha = 0.1f, offsetX = (-3).dp, offsetY = 0.dp, blurRadius = 5.dp)
                            .background(
                                AppTheme.colors.surface,
                            )
                            .fillMaxHeight()
                            .padding(horizontal = AppSpacing.small, vertical = AppSpacing.medium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // After each stepper change the deadline is pushed ahead, so repeated
                        // steps keep the picker open.
                        ShopStepper(quantity, shopItem.maxRemainingForUser, { onChange(it); onPressStarted(pressed, timeout) })
                    }
                }
            }
        }

        // The divider is indented by the small spacing and left off the last row, so the bottom
        // shadow is not crossed by a line.
        if (!isLast) {
            Divider(
                color = AppTheme.colors.border,
                startIndent = AppSpacing.small,
            )
        }
    }
}

/**
 * Extends the deadline only while the picker is open, so a call made before pressed is set does
 * nothing.
 */
private fun onPressStarted(pressed: MutableState<Boolean>, timeout: MutableState<Long>) {
    if (pressed.value) {
        timeout.value = System.currentTimeMillis() + 2000L
    }
}

/**
 * Setting the timeout to 0 as well as hiding the picker makes the keyed effect restart in its idle
 * branch.
 */
private fun onPressCancelled(pressed: MutableState<Boolean>, timeout: MutableState<Long>) {
    pressed.value = false
    timeout.value = 0L
}
