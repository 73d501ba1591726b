/*
 * Drives the add-member-card screen, with MemberCardAddScreen2 as its view and a FieldState
 * presenter for the inputs. On attach it wires the back and add buttons. Each add click submits a
 * MemberCardRegisterRequest with the card number text, the photo input and the photoRequired flag.
 * The request reports back through four callbacks (added, submitted, failed with a message,
 * retry), and each one clears the loading overlay and shows a dialog. Only one request is held at
 * a time, and both a new click and onDestroy cancel it.
 */
package membercard2

import android.content.Intent
import app.core.DialogState
import app.core.EventBus
import app.util.android.StringResolver
import form.FieldState
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import android.view.View
import app.resources.Strings

class MemberCardAddScreen(
    private val photoRequired: Boolean,
) : ActivityAwareScreen() {
    /**
     * Both properties are lazy, and the view's constructor reads presenter, so the first access to
     * rootView also creates the presenter despite the declaration order.
     */
    val rootView: MemberCardAddScreen2 by lazy { MemberCardAddScreen2(context, this, presenter) }

    override fun createView(): View = rootView
    val presenter : FieldState by lazy { FieldState(this) }
    /**
     * Holds the latest request and stays null until the first add click.
     */
    private var handler: MemberCardRegisterRequest? = null

    init {
        setVisibility2(VisibilityState.GONE)
    }

    override fun onBackPressed(): Boolean {
        // When a picker is open, back only closes it and returns true so the screen stays open.
        if (presenter.pickerShown) {
            presenter.pickerShown = false
            return true
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base class handles the result first, then the presenter gets the same request code,
        // result code and data.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Leaving the screen cancels any pending request before the presenter is disposed.
        handler?.cancel()
        presenter.dispose()
        super.onDestroy()
    }

    override fun onAttach() {
        super.onAttach()
        // The listeners are reassigned on every attach, so each attach replaces the previous
        // lambdas.
        rootView.onBackButtonClicked = {
            navigator?.goBack()
        }
        rootView.onAddButtonClicked = ::onAddButtonClicked
    }

    private fun onAddButtonClicked() {
        // The overlay goes up before the request starts, and every callback below takes it down
        // again.
        rootView.loadingOverlay = true

        // Cancelling the earlier request keeps a double tap or a retry from leaving two requests
        // alive whose callbacks would both open dialogs.
        handler?.cancel()
        handler = MemberCardRegisterRequest(
            rootView.memberCardNumberInput.text,
            rootView.memberCardPhotoInput,
            photoRequired,
            {
                rootView.loadingOverlay = false
                val alert = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.member_card_added_title)
                    // The message is formatted with the number field's text as it reads when the
                    // callback runs, not when the click happened.
                    text = context.getString(Strings.member_card_added_message, rootView.memberCardNumberInput.text)
                    setConfirmButton(StringResolver.resolve(context, Strings.ok)) {
                        // CardUpdateEvent is posted only when the user confirms the success
                        // dialog, just before leaving the screen.
                        EventBus.emit(CardUpdateEvent())
                        navigator?.goBack()
                    }
                }
                rootView.alertHandler = alert
            },
            {
                rootView.loadingOverlay = false
                val alert = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.member_card_submitted_title)
                    text = StringResolver.resolve(context, Strings.member_card_submitted_message)
                    setConfirmButton(StringResolver.resolve(context, Strings.ok)) {
                        navigator?.goBack()
                    }
                }
                rootView.alertHandler = alert
            },
            {
                rootView.loadingOverlay = false
                val alert = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.member_card_add_failed_title)
                    // Here it is the message string the request hands to its failure callback;
                    // this dialog has only OK and keeps the user on the screen.
                    text = it
                    setConfirmButton(StringResolver.resolve(context, Strings.ok))
                }
                rootView.alertHandler = alert
            },
            {
                rootView.loadingOverlay = false
                val alert = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.member_card_retry_title)
                    text = StringResolver.resolve(context, Strings.member_card_retry_message)
                    setConfirmButton(StringResolver.resolve(context, Strings.retry)) {
                        // Retrying calls onAddButtonClicked again, which cancels the current
                        // handler and builds a new request from the inputs' current values.
                        onAddButtonClicked()
                    }
                    setCancelButton(StringResolver.resolve(context, Strings.cancel))
                }
                rootView.alertHandler = alert
            }
        )
    }
}
