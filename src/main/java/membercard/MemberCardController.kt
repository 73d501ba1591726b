/*
 * Drives the alert dialogs shown when a member card is picked, handing each built DialogState to
 * setAlertHandler. Selecting a card opens one of two alerts depending on its blocked flag.
 * Confirming the invalid-card alert, or retrying from the unreachable alert, starts a verification
 * request, and the loading overlay stays on until that request's success or cancel callback runs.
 * pendingDialog keeps the newest request so it can be cancelled from outside or replaced by the
 * next attempt.
 */
package membercard

import android.content.Context
import app.core.AppConfig
import app.core.DialogState
import app.core.EventBus
import app.events.CardUpdatedEvent
import app.resources.Strings
import app.util.buildMailtoLink
import app.verification.CardVerificationRequest

class MemberCardController(
    private val context: Context,
    private val setAlertHandler: (DialogState) -> Unit,
    val setIsLoadingOverlay: (Boolean) -> Unit,
    val onCardUpdated: (MemberCard) -> Unit = {},
) {
    // The newest verification request; it is replaced on every attempt and never reset to null
    // here.
    private var pendingDialog: CardVerificationRequest? = null

    fun onCardSelected(card: MemberCard) {
        when {
            // A blocked card goes straight to the registration alert; any other card gets the
            // invalid-card alert, which offers verification.
            card.isBlocked -> showRegistrationAlert()
            else -> showInvalidCardAlert(card)
        }
    }

    fun cancelPendingDialog() {
        pendingDialog?.cancel()
    }

    private fun startCardVerification(card: MemberCard) {
        // Any earlier request is cancelled before being replaced, since the field only keeps the
        // newest one.
        pendingDialog?.cancel()
        setIsLoadingOverlay(true)

        // Both outcomes clear the overlay first. A refreshed card that is now blocked is passed to
        // onCardUpdated, broadcast on the EventBus and followed by the blocked-card alert.
        // Otherwise the unreachable alert offers a retry with the original card.
        val onCardRefreshed = { newCard: MemberCard ->
            setIsLoadingOverlay(false)

            if (newCard.isBlocked) {
                onCardUpdated(newCard)
                EventBus.emit(CardUpdatedEvent(newCard))
                showBlockedCardAlert()
            } else {
                showUnreachableAlert(card)
            }
        }

        // Cancellation also clears the overlay and leads to the unreachable alert, whose retry
        // runs this method again with the same card.
        pendingDialog = CardVerificationRequest(
            cardNumber = card.cardNumber,
            callback = onCardRefreshed,
            cancelCallback = {
                setIsLoadingOverlay(false)
                showUnreachableAlert(card)
            },
        )
    }

    private fun showInvalidCardAlert(card: MemberCard) {
        val dialog =
            DialogState().apply {
                title = context.getString(Strings.invalidCardTitle)

                val supportEmail = AppConfig.partSettings.profileConfig.unblockMemberCardEmail

                // The formatted message gets the support address turned into a mail link
                icon =
                    context
                        .getString(Strings.invalidCardMessage, supportEmail)
                        .buildMailtoLink(supportEmail)
                confirmButtonText = context.getString(Strings.invalidCardConfirm)
                // Confirming starts verification of the selected card instead of only closing the
                // dialog.
                confirmAction = { startCardVerification(card) }
                cancelButtonText = context.getString(Strings.cancel)
                cancelAction = { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }

    private fun showUnreachableAlert(card: MemberCard) {
        val dialog =
            DialogState().apply {
                title = context.getString(Strings.unreachableTitle)
                text = context.getString(Strings.unreachableMessage)
                confirmButtonText = context.getString(Strings.retry)
                confirmAction = { startCardVerification(card) }
                cancelButtonText = context.getString(Strings.cancel)
                cancelAction = { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }

    // Shown after verification returns a blocked card; its single button only dismisses.
    private fun showBlockedCardAlert() {
        val dialog =
            DialogState().apply {
                title = context.getString(Strings.blockedCardTitle)

                val supportEmail = AppConfig.partSettings.profileConfig.unblockMemberCardEmail

                icon = context.getString(Strings.blockedCardMessage, supportEmail).buildMailtoLink(supportEmail)
                confirmButtonText = context.getString(Strings.ok)
                confirmAction = { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }

    // Used for cards already flagged as blocked at selection; like the blocked-card alert, it has
    // only an OK button that dismisses.
    private fun showRegistrationAlert() {
        val dialog =
            DialogState().apply {
                title = context.getString(Strings.registrationAlertTitle)

                val supportEmail = AppConfig.partSettings.profileConfig.unblockMemberCardEmail

                icon = context.getString(Strings.registrationAlertMessage, supportEmail).buildMailtoLink(supportEmail)
                confirmButtonText = context.getString(Strings.ok)
                confirmAction = { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }
}
