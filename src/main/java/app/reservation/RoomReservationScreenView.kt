/*
 * Extends the text page screen with two picker fields (activity, then room) under the text content
 * and a continue button in the footer. The chosen titles live in Compose mutable state, so the
 * owner can assign them from outside and the fields and button recompose. The room field is
 * enabled only once an activity title is set, and the button only once both titles are set. Clicks
 * go to callback properties that the owner assigns.
 */
package app.reservation

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.MultiSelectInputField
import app.compose.ZMButton
import app.compose.labeledField
import app.core.AppSpacing
import app.resources.Strings
import nl.fentevex.textpage.TextPageScreenView
import app.util.visibleWhen

class RoomReservationScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val shouldHideTabBar: Boolean
) : TextPageScreenView(context, lifecycleOwner) {

    /**
     * Backing Compose state; reading it during composition subscribes to it, so assigning
     * selectedActivityTitle redraws the field and re-evaluates both enabled flags.
     */
    private val selectedActivityTitleState = mutableStateOf("")
    var selectedActivityTitle: String
        get() = selectedActivityTitleState.value
        set(value) {
            selectedActivityTitleState.value = value
        }

    private val selectedRoomTitleState = mutableStateOf("")
    var selectedRoomTitle: String
        get() = selectedRoomTitleState.value
        set(value) {
            selectedRoomTitleState.value = value
        }

    /**
     * The callbacks default to no-ops, so clicks made before the owner assigns them do nothing.
     */
    var onActivityFieldClicked: () -> Unit = {}
    var onRoomFieldClicked: () -> Unit = {}
    var onContinueButtonClicked: () -> Unit = {}

    /**
     * Both titles must be non-empty. For example, activity "Yoga" with room "" gives false, which
     * keeps Continue disabled.
     */
    private fun hasSelectedTitles(): Boolean {
        return selectedActivityTitle.isNotEmpty() && selectedRoomTitle.isNotEmpty()
    }

    init {
        isPullToRefreshEnabled = false
        useImagePlaceHolder = true
        showTitleHeaderLine = false
        isContentVisible = false
    }

    @Composable
    override fun ColumnScope.renderBelowHeadersContent() {
        // Renders the inherited text content first, so the input column appears beneath it.
        super.renderTextContent()

        // Input fields below the text content
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            labeledField(
                labelText = stringResource(Strings.activityFieldLabel),
                field = {
                    MultiSelectInputField(
                        text = selectedActivityTitle,
                        placeholder = stringResource(Strings.activityFieldHint),
                        onClick = { onActivityFieldClicked() }
                    )
                }
            )
            Spacer(modifier = Modifier.height(AppSpacing.sm))
            // The room field's enabled flag reads the activity title, so the room cannot be picked
            // until an activity title is non-empty.
            labeledField(
                labelText = stringResource(Strings.roomFieldLabel),
                field = {
                    MultiSelectInputField(
                        text = selectedRoomTitle,
                        placeholder = stringResource(Strings.roomFieldHint),
                        enabled = selectedActivityTitle.isNotEmpty(),
                        onClick = { onRoomFieldClicked() }
                    )
                }
            )
        }
    }

    @Composable
    override fun renderFooterContent() {
        // Builds the button's modifier with visibleWhen, passing the inverse of shouldHideTabBar.
        val modifier = visibleWhen(Modifier, !shouldHideTabBar)
        // The enabled flag calls hasSelectedTitles, which reads both state values, so the button
        // updates whenever either title changes.
        ZMButton(
            modifier = modifier,
            onClick = { onContinueButtonClicked() },
            enabled = hasSelectedTitles(),
            content = ReservationComposables.buttonContent,
        )
    }

}
