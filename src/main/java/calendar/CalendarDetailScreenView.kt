/*
 * Shows one calendar item's detail page on top of TextPageScreenView: a header with an accent bar,
 * the date and a summary, then the item text with form fields, and a footer button for items that
 * carry an action. The displayed item is held in Compose state, so assigning calendarItem
 * recomposes the header, footer and text. Whether the button is enabled depends on the item's
 * action type, isRefreshing and formHandler.valid. A click passes the current item to
 * onFooterButtonClicked, and the overlays all read the same formHandler.
 */
package calendar

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.ZMButton
import app.compose.AnimatedLoaderOverlay
import app.compose.drawEmptyText
import app.util.paddingBottomNavBarsWithIme
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.clearFocusOnTap
import app.util.paddingBottomNavBarsWithIme
import form.FieldState
import form.FormFieldsView
import nl.fentevex.textpage.TextPageScreenView

class CalendarDetailScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val formHandler: FieldState,
) : TextPageScreenView(context, lifecycleOwner) {

    /**
     * Backing Compose state; calendarItem wraps it so reads in composables and derivedStateOf
     * blocks are tracked and trigger recomposition when a new item is set.
     */
    private val calendarItemState = mutableStateOf<CalendarItem?>(null)
    var calendarItem: CalendarItem?
        get() = calendarItemState.value
        set(value) {
            calendarItemState.value = value
        }

    // Enrolment additionally requires a valid form.
    val isFooterButtonEnabled by derivedStateOf {
        // With no item loaded the button is disabled.
        val calendarItem = calendarItem ?: return@derivedStateOf false
        when (calendarItem.type) {
            // Standard items have no action, so their button is never enabled; the footer also
            // hides them.
            CalendarItem.Action.Standard -> false

            is CalendarItem.Action.Enrol ->
                !isRefreshing && formHandler.valid

            is CalendarItem.Action.Url -> !isRefreshing
        }
    }

    /**
     * Defaults to a no-op, so clicks do nothing until a caller assigns a handler.
     */
    var onFooterButtonClicked: (CalendarItem) -> Unit = {}

    @Composable
    override fun renderTitleHeader() {
        // Without an item the header draws nothing at all.
        calendarItem?.let { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(
                        horizontal = AppSpacing.horizontal(),
                        vertical = AppSpacing.vertical(),
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The Row's height(IntrinsicSize.Min) lets fillMaxHeight size this bar to the
                // tallest sibling, so the accent line spans the date and both text lines.
                Box(
                    modifier = Modifier
                        .background(AppTheme.colors.accent, RoundedCornerShape(50))
                        .widthIn(min = 3.dp)
                        .fillMaxHeight(),
                )
                Spacer(Modifier.width(12.dp))
                CalendarDateView(item.dateTime)
                Spacer(Modifier.width(AppSpacing.horizontal()))
                // weight(1f) gives the text column only the width left after the bar and date,
                // which is what lets long titles and summaries ellipsize.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.title,
                        color = AppTheme.colors.text,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTheme.typography.title,
                    )
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = item.summary(),
                        color = AppTheme.colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTheme.typography.body,
                    )
                }
            }
        }
    }

    @Composable
    override fun renderFooterContent() {
        // The footer is only shown for items that offer an action.
        val isFooterVisible by remember {
            // remember keeps a single derivedStateOf across recompositions; it recomputes only
            // when calendarItem changes, e.g. Url gives true and Standard gives false.
            derivedStateOf {
                val calendarItem = calendarItem ?: return@derivedStateOf false
                when (calendarItem.type) {
                    CalendarItem.Action.Standard -> false
                    is CalendarItem.Action.Enrol, is CalendarItem.Action.Url -> true
                }
            }
        }
        AnimatedVisibility(
            visible = isFooterVisible,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // Read inside the animated content so the enabled state follows isRefreshing and form
            // validity while the footer stays visible.
            val isEnabled = isFooterButtonEnabled
            ZMButton(
                onClick = {
                    calendarItem?.let(onFooterButtonClicked)
                },
                modifier = Modifier.paddingBottomNavBarsWithIme(),
                enabled = isEnabled,
            ) {
                // Enrol uses the form's submit text, falling back to the generic submit string
                // when the form or its text is null. Standard and null give a blank label, which
                // AnimatedVisibility can still show while its exit animation runs after the item
                // changes.
                val buttonText = when (val action = calendarItem?.type) {
                    CalendarItem.Action.Standard -> ""
                    is CalendarItem.Action.Enrol ->
                        action.form?.submitButtonText ?: stringResource(R.string.submit)

                    is CalendarItem.Action.Url -> action.buttonText
                    null -> ""
                }
                Text(text = buttonText, style = AppTheme.typography.button)
            }
        }
    }

    @Composable
    override fun renderContentOverlay() {
        // Every overlay below is driven by formHandler, e.g. the loader shows while
        // formHandler.busy is true.
        ClearFocusIfKeyboardCloses()
        FormFieldsView.FormFieldAlert(formHandler)
        AnimatedLoaderOverlay(formHandler.busy)
        FormFieldsView.FormFieldImagePickerBottomSheet(formHandler)
    }

    @Composable
    override fun ColumnScope.renderBelowHeadersContent() {
        // Dispatches to this class's renderTextContent override, so the empty-text placeholder
        // appears above the form fields.
        renderTextContent()
        FormFieldsView.FormFields(
            Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = AppSpacing.horizontal(),
                    vertical = AppSpacing.vertical(),
                ),
            formHandler,
        )
    }

    @Composable
    override fun renderTextContent() {
        // Only non-null, empty text shows the placeholder; a null item or null text falls through
        // to the parent rendering.
        if (calendarItem?.text?.isEmpty() == true) {
            drawEmptyText(
                Modifier.fillMaxWidth().padding(vertical = AppSpacing.vertical()),
                stringResource(R.string.no_text),
            )
        } else {
            super.renderTextContent()
        }
    }

    @Composable
    override fun renderScrollContainer(
        scrollState: ScrollState,
        childs: @Composable ColumnScope.() -> Unit,
    ) {
        // Nav-bar and IME padding comes before verticalScroll, so the scroll viewport itself is
        // inset and the last fields can scroll clear of the keyboard; clearFocusOnTap covers the
        // whole area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .clearFocusOnTap()
                .paddingBottomNavBarsWithIme()
                .verticalScroll(scrollState),
        ) {
            childs()
        }
    }
}
