/*
 * Builds a Compose screen for writing a push notification: a title, a chain of target-filter
 * pickers, a message capped at 150 characters, an optional related news item and a submit button.
 * Form values live in snapshot state fields that the owner sets and reads, and the text fields
 * also write to them, so any change redraws the screen. Taps go out through the callback
 * properties, which do nothing until the owner assigns them. The constructor sets the layout
 * params, calls setupView and then sets the content.
 */
package app.push

import android.content.Context
import android.view.ViewGroup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.LifecycleOwner

import app.R
import app.compose.ZMAlertForHandler as AlertForHandler
import app.compose.FormLabel
import app.compose.FormTextField
import app.compose.NavigationCloseButton
import app.compose.PickerInputField
import app.compose.ZMButton as PrimaryButton
import app.compose.ZMTopAppBarAndStatusBar as TopAppBarAndStatusBar
import app.compose.AnimatedLoaderOverlay as animatedLoaderOverlay
import app.core.AppSpacing
import app.core.DialogState
import app.filter.PushTargetFilter
import app.theme.AppTheme
import app.util.bottomButtonPadding as bottomBarPadding
import news.NewsItem

import androidx.compose.ui.text.input.KeyboardCapitalization

import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding

import nl.fentevex.base.screens.base.ComposeScreenView

class PushItemCreateScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    /**
     * The alert is drawn only while this is non-null and its isVisible flag is true.
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    var isLoadingOverlay by mutableStateOf(false)
    var titleInput by mutableStateOf(TextFieldValue())
    var messageInput by mutableStateOf(TextFieldValue())
    /**
     * Read as the chosen filter at each level, in order; each entry after the first is the pick
     * made under the entry before it.
     */
    var pushTargetFilterOptions by mutableStateOf(listOf<PushTargetFilter>())
    var selectedNewsItem by mutableStateOf<NewsItem?>(null)

    var onBackButtonClicked: () -> Unit = {}
    /**
     * Gets the field's label, the selections above that level, whether the label is shown, and the
     * current pick at that level (null for the trailing empty field).
     */
    var onPushTargetFilterClicked: (String, List<PushTargetFilter>, Boolean, PushTargetFilter?) -> Unit = { _, _, _, _ -> }
    var onNewsPickerClicked: (NewsItem?) -> Unit = { _ -> }
    var onSubmitButtonClicked: () -> Unit = {}

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)

        composeView.setContent {
            AppTheme {
                Box(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Content()
                    // Drawn after Content inside the same Box, so the loader stacks on top of the
                    // form.
                    animatedLoaderOverlay(isLoadingOverlay)
                }
                if (alertHandler?.isVisible == true) {
                    // A delegated property can't be smart-cast, so the null check above is
                    // restated with !!.
                    AlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBar()

            // weight(1f) gives the scrolling middle all the height left between TopBar and
            // BottomBar, which stay fixed. The system-bar and keyboard padding are applied outside
            // the scroll, so the fields stay visible above the keyboard.
            Column(
                modifier = Modifier.then(
                    Modifier.then(
                        Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = AppSpacing.ScreenHorizontal, vertical = AppSpacing.Medium)
                    ).navigationBarsPadding()
                ).imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MainContent()
            }

            BottomBar()
        }
    }

    @Composable
    fun TopBar() {
        TopAppBarAndStatusBar(
            title = {},
            navigationIcon = {
                NavigationCloseButton(
                    onClick = {
                        onBackButtonClicked()
                    }
                )
            }
        )
    }

    @Composable
    fun MainContent() {
        FormTextField(
            label = stringResource(R.string.notification_composer_title),
            showLabel = true,
            value = titleInput,
            onValueChange = { titleInput = it }
        )

        Spacer(modifier = Modifier.height(AppSpacing.Medium))

        // One field per filter level; a level is only shown when the previous selection has sub-filters.
        (pushTargetFilterOptions + listOf(null)).forEachIndexed { index, push ->
            val previous = pushTargetFilterOptions.getOrNull(index - 1)

            // Example: options [A with sub-filters, B without] give the list [A, B, null]. Index 0
            // has no previous, so it shows the default label and A. Index 1 follows A, so it uses
            // A's subFilterLabel and shows B. Index 2 follows B, which has no sub-filters, so it
            // is skipped. Empty options give one empty field.
            if (previous == null || previous.hasSubFilters) {
                val label = previous?.subFilterLabel ?: stringResource(R.string.notification_composer_target_label)
                // Only the first two levels show their label.
                val showLabel = index <= 1

                FormLabel(label = label, showLabel = showLabel) {
                    PickerInputField(
                        onClick = {
                            onPushTargetFilterClicked(label, pushTargetFilterOptions.take(index), showLabel, push)
                        },
                        value = push?.title ?: "",
                        placeholder = stringResource(R.string.notification_composer_target_placeholder)
                    )
                }

                Spacer(modifier = Modifier.height(AppSpacing.Medium))
            }
        }

        FormTextField(
            label = stringResource(R.string.notification_composer_message),
            showLabel = true,
            value = messageInput,
            onValueChange = {
                if (it.text.length <= 150) {
                    messageInput = it
                }
            },
            inputType = KeyboardCapitalization.Sentences,
            singleLineText = false,
            minLines = 5
        )

        Spacer(modifier = Modifier.height(AppSpacing.Medium))

        FormLabel(label = stringResource(R.string.notification_composer_related_news_item_label), showLabel = false) {
            PickerInputField(
                onClick = { onNewsPickerClicked(selectedNewsItem) },
                value = selectedNewsItem?.title ?: "",
                placeholder = stringResource(R.string.notification_composer_related_newsitem_string)
            )
        }
    }

    @Composable
    fun BottomBar() {
        // Submitting needs both texts and either a chosen sub-filter or a single target without sub-filters.
        val submitEnabled by remember {
            // Reading state fields inside derivedStateOf makes it recompute whenever they change.
            // Example: options [A with sub-filters] gives false, [A without sub-filters] gives
            // true, and empty options give null == false, which is false.
            derivedStateOf {
                val textFilled =
                    listOf(titleInput, messageInput).all { it.text.isNotEmpty() }
                textFilled && (pushTargetFilterOptions.size >= 2 ||
                    pushTargetFilterOptions.firstOrNull()?.hasSubFilters == false)
            }
        }

        // The button stays disabled until submitEnabled is true. A tap only forwards to the
        // owner's callback.
        PrimaryButton(
            onClick = { onSubmitButtonClicked() },
            modifier = Modifier.bottomBarPadding(),
            enabled = submitEnabled
        ) {
            Text(text = stringResource(R.string.notification_composer_submit))
        }
    }
}
