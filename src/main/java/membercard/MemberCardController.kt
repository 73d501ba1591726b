package membercard

import android.content.Context
import app.core.AppConfig
import app.core.DialogState
import app.core.EventBus
import app.events.CardUpdatedEvent
import app.resources.Strings
import app.util.buildMailtoLink
import app.verification.CardVerificationRequest

/**
 * Drives the member-card alerts and verification; every dialog is handed to setAlertHandler rather
 * than shown here.
 */
class MemberCardController(
    private val context: Context,
    private val setAlertHandler: (DialogState) -> Unit,
    val setIsLoadingOverlay: (Boolean) -> Unit,
    val onCardUpdated: (MemberCard) -> Unit = {},
) {
    private var pendingDialog: CardVerificationRequest? = null

    fun onCardSelected(card: MemberCard) {
        // A blocked card goes straight to the registration alert; any other card gets the
        // invalid-card alert, whose confirm starts verification.
        when {
            card.isBlocked -> showRegistrationAlert()
            else -> showInvalidCardAlert(card)
        }
    }

    fun cancelPendingDialog() {
        pendingDialog?.cancel()
    }

    private fun startCardVerification(card: MemberCard) {
        // An earlier request is cancelled before its replacement is stored in pendingDialog.
        pendingDialog?.cancel()
        setIsLoadingOverlay(true)

        // Both this callback and cancelCallback clear the overlay, so it comes down whichever way
        // the request ends.
        val onCardRefreshed = { newCard: MemberCard ->
            setIsLoadingOverlay(false)

            if (newCard.isBlocked) {
                // Only a refreshed card that reports blocked is passed on, first to the listener,
                // then to the event bus, before the alert.
                onCardUpdated(newCard)
                EventBus.emit(CardUpdatedEvent(newCard))
                showBlockedCardAlert()
            } else {
                // Retry keeps the original card, not newCard.
                showUnreachableAlert(card)
            }
        }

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
                setTitle(context.getString(Strings.invalidCardTitle))

                val supportEmail = AppConfig.instance.urls.supportEmail

                // The formatted message gets the support address turned into a mail link
                setMessage(
                    context
                        .getString(Strings.invalidCardMessage, supportEmail)
                        .buildMailtoLink(supportEmail),
                )
                setConfirmButtonText(context.getString(Strings.invalidCardConfirm))
                // Confirming reruns verification for the same card.
                setConfirmAction { startCardVerification(card) }
                setCancelButtonText(context.getString(Strings.cancel))
                setCancelAction { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }

    private fun showUnreachableAlert(card: MemberCard) {
        val dialog =
            DialogState().apply {
                setTitle(context.getString(Strings.unreachableTitle))
                // Plain text: unlike the other alerts, this message is not passed through
                // buildMailtoLink.
                setText(context.getString(Strings.unreachableMessage))
                setConfirmButtonText(context.getString(Strings.retry))
                // Each retry reopens this alert until the card comes back blocked or the user
                // cancels.
                setConfirmAction { startCardVerification(card) }
                setCancelButtonText(context.getString(Strings.cancel))
                setCancelAction { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }

    private fun showBlockedCardAlert() {
        val dialog =
            DialogState().apply {
                setTitle(context.getString(Strings.blockedCardTitle))

                val supportEmail = AppConfig.instance.urls.supportEmail

                setMessage(context.getString(Strings.blockedCardMessage, supportEmail).buildMailtoLink(supportEmail))
                setConfirmButtonText(context.getString(Strings.ok))
                setConfirmAction { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }

    private fun showRegistrationAlert() {
        val dialog =
            DialogState().apply {
                setTitle(context.getString(Strings.registrationAlertTitle))

                val supportEmail = AppConfig.instance.urls.supportEmail

                setMessage(context.getString(Strings.registrationAlertMessage, supportEmail).buildMailtoLink(supportEmail))
                setConfirmButtonText(context.getString(Strings.ok))
                setConfirmAction { onDismiss() }
                prepareDismiss()
            }

        setAlertHandler(dialog)
    }
}
