/*
 * Builds the reservation summary as one Compose view. The screen that owns it sets the state
 * properties and the three click callbacks. Because the properties are Compose state, each
 * assignment recomposes the content set up in init. On every recomposition, the reserve button's
 * enabled flag is worked out again from that state and from the sections' validity. The view
 * itself only reports clicks, and whoever assigns the callbacks does the reserving.
 */
package app.reservation2

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.booking.ActivityItem
import app.booking.GeneralInfo
import app.booking.RoomBooking
import app.compose.AnimatedLoaderOverlay
import app.compose.LabeledCheckBox
import app.compose.NavigationBackButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppSpacing
import app.core.DialogState
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.epochToOffsetDateTime
import app.util.formatWithPattern
import form.FieldState
import form.FormFieldsView
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * The last step of a room reservation: the chosen activity, room and block, the three sections of
 * reservation form fields (general, activity, room), the terms checkbox when the form asks for it,
 * and the reserve button.
 */
class RoomReservationOverviewScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val selectedActivity: ActivityItem,
    private val selectedDayBlock: RoomBooking,
    private val primarySection: FieldState,
    private val secondarySection: FieldState,
    private val tertiarySection: FieldState,
) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * One list drives three things: drawing the fields, the sheet and dialog layers, and the
     * validity check on the button. A section left out here would be neither shown nor checked.
     */
    private val sections = listOf(primarySection, secondarySection, tertiarySection)

    /**
     * While true, the reserve button is disabled and the loader overlay is shown.
     */
    var isLoading by mutableStateOf(false)

    /**
     * The loaded reservation form; null until the form fields have loaded.
     */
    var form by mutableStateOf<GeneralInfo?>(null)

    /**
     * Toggled by the checkbox. It only counts toward enabling the button while the form asks for
     * the checkbox.
     */
    var termsAccepted by mutableStateOf(false)

    /**
     * Null shows no dialog. A handler is drawn only while its isVisible is true.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    /**
     * All three callbacks default to no-ops, so a click before the screen assigns them does
     * nothing.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onReserveButtonClicked: () -> Unit = {}
    var onTermsLinkClicked: () -> Unit = {}

    init {
        // Makes the compose view fill its parent in both directions.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        // The content reads the state properties above, so changing any of them recomposes it.
        composeView.setContent {
            AppThemeForSystem {
                // Stacked top to bottom: the app bar, the scrolling body, then the reserve button
                // below the scroll area.
                Column(modifier = Modifier.fillMaxSize()) {
                    ZMTopAppBarAndStatusBar(
                        title = RoomReservationComposables.iconComposable,
                        navigationIcon = { NavigationBackButton { onBackButtonClicked() } },
                    )
                    // weight(1f) gives the body all the height the bar and the button leave. This
                    // keeps the button at the bottom, outside the scroll.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(AppTheme.colors.background)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.vertical),
                    ) {
                        // The chosen activity, room and block.
                        Text(text = selectedActivity.title, style = AppTheme.typography.title, color = AppTheme.colors.text)
                        // Shows the day, the full month name and the year, then two spaces, a
                        // bullet and two spaces, then the block's time text.
                        Text(
                            text = "${epochToOffsetDateTime(selectedDayBlock.timestamp).formatWithPattern("d MMMM yyyy")}  •  ${selectedDayBlock.time}",
                            style = AppTheme.typography.body,
                            color = AppTheme.colors.textSecondary,
                        )
                        Text(text = selectedDayBlock.roomTitle, style = AppTheme.typography.body, color = AppTheme.colors.textSecondary)
                        // Each section is drawn as its own field group, in list order.
                        sections.forEach { section ->
                            FormFieldsView.FormFields(Modifier.fillMaxWidth(), section)
                        }
                        // Comparing with true treats a form that is still null as having no terms
                        // checkbox.
                        if (form?.showTermsCheckbox == true) {
                            LabeledCheckBox(
                                checked = termsAccepted,
                                onCheckedChange = { termsAccepted = it },
                            ) {
                                // Only the link line is clickable, and it calls
                                // onTermsLinkClicked; the plain terms line above it has no click
                                // handler of its own.
                                Column {
                                    Text(text = stringResource(Strings.shop_summary_terms_text, ""))
                                    Text(
                                        text = stringResource(Strings.shop_summary_terms_link),
                                        color = AppTheme.colors.link,
                                        modifier = Modifier.clickable { onTermsLinkClicked() },
                                    )
                                }
                            }
                        }
                    }
                    // Reserving needs a loaded form, every section valid and, when asked for, the
                    // terms accepted.
                    val currentForm = form
                    // Worked case: the form is loaded with showTermsCheckbox true, all three
                    // sections are valid, and the terms are not accepted. The last clause is then
                    // false, so the button stays disabled until the box is ticked. The local
                    // currentForm lets the null check smart-cast the form for showTermsCheckbox.
                    ZMButton(
                        onClick = { onReserveButtonClicked() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
                        enabled = !isLoading && currentForm != null && sections.all { it.valid } &&
                            (!currentForm.showTermsCheckbox || termsAccepted),
                        content = RoomReservationComposables.buttonComposable,
                    )
                }
                // Each section's image source sheet and dialogs, above the content.
                sections.forEach { section -> FormFieldsView(section) }
                // Drawn after the section layers and shown only while isLoading is true.
                AnimatedLoaderOverlay(isLoading)
                // A handler whose isVisible is false is skipped, just like a null one.
                alertHandler?.takeIf { it.isVisible }?.let { ZMAlertForHandler(it) }
            }
        }
    }
}
