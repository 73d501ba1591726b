/*
 * Lets the user fill in a bulletin form, choose a category and a sender on pushed screens, and
 * post the bulletin through PostBulletin. onStart connects the view's callbacks to this screen's
 * methods. Save posts only after the form has changed. Success and failure are shown as dialogs on
 * screenState. onStop cancels any running post and disposes the media picker.
 */
package bulletin2

import android.content.Intent
import app.ixvario.edit2.BulletinItemHolder
import app.banner.UserRequest
import app.core.DialogState
import app.core.EventBus
import app.util.android.StringResolver
import form.FieldState
import androidx.compose.ui.text.input.TextFieldValue
import app.resources.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen

class BulletinEditScreen(private val initialSender: BulletinSender? = null) : ActivityAwareScreen() {

    private var submitTask: UserRequest? = null
    /**
     * Latest post request, kept so that a new submit, a retry or onStop can cancel it first.
     */
    private var pendingSubmit: PostBulletin? = null
    /**
     * Set by the view's form-change callback in onStart and never reset, so after one edit every
     * later save posts.
     */
    private var formChanged = false
    /**
     * Shared with the view, which gets it in its constructor; back presses and activity results
     * are also routed to it.
     */
    private val mediaPicker by lazy { FieldState(this) }

    private fun chooseCategory() {
        // The category screen gets a mutable list holding the current category, or an empty list
        // when none is chosen.
        val selected = listOfNotNull(screenState.selectedCategory.value)
        navigator?.push(BulletinCategoryScreen(selected.toMutableList(), onCategorySelected = {
            screenState.selectedCategory.value = it
            screenState.categoryTextValue.value = TextFieldValue(screenState.selectedCategory.value?.title ?: "")
        }))
    }

    private fun chooseSender() {
        navigator?.push(BulletinChooseSenderScreen(screenState.selectedSender.value, onSelected = this::onSenderSelected))
    }

    private fun onSenderSelected(sender: BulletinSender) {
        screenState.selectedSender.value = sender
    }

    /**
     * Created on first use and returned by createView, so the callbacks and the shown view use the
     * same instance.
     */
    private val screenState: BulletinItemEditScreenView by lazy {
        BulletinItemEditScreenView(context, this, mediaPicker)
    }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    private fun submit() {
        // Cancels a post that may still be running, for example when the error dialog's retry
        // calls submit again.
        pendingSubmit?.cancel()
        screenState.isLoading = true

        // A category must be chosen first, since the !! throws when none is selected; the sender
        // id may be null, as for a sender built by fromUser.
        val category = screenState.selectedCategory.value!!.id
        val sender = screenState.selectedSender.value?.id
        val title = screenState.titleTextValue.value.text
        val description = screenState.descriptionTextValue.value.text
        val images = screenState.chosenImageFiles

        // Publishes the new bulletin on EventBus as a BulletinItemHolder, then shows a dialog
        // whose button leaves the screen.
        val onSuccess: (Bulletin) -> Unit = { item ->
            EventBus.emit(BulletinItemHolder(item))
            screenState.isLoading = false
            screenState.alertHandler = DialogState().apply {
                this.title = StringResolver.resolve(context, Strings.successTitle)
                this.text = StringResolver.resolve(context, Strings.successText)
                setConfirmButton(StringResolver.resolve(context, Strings.successButton)) { navigator?.goBack() }
            }
        }

        val onError: () -> Unit = {
            screenState.isLoading = false
            screenState.alertHandler = DialogState().apply {
                this.title = StringResolver.resolve(context, Strings.errorTitle)
                this.text = StringResolver.resolve(context, Strings.errorText)
                // Retry calls submit again with whatever the form holds at that moment.
                setConfirmButton(StringResolver.resolve(context, Strings.errorButton)) { submit() }
                setCancelButton(StringResolver.resolve(context, Strings.cancelButton))
            }
        }

        pendingSubmit = PostBulletin(category, sender, title, description, images, onSuccess, onError)
    }

    // Only posts when the form was edited; otherwise just leaves the screen.
    private fun saveClicked() {
        if (formChanged) {
            submit()
        }
        else {
            navigator?.goBack()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears any success or error dialog when the screen is detached.
        screenState.alertHandler = null
    }

    override fun createView(): BulletinItemEditScreenView {
        return screenState
    }

    override fun onBackPressed(): Boolean {
        // While the media picker is open, back only closes it and reports the press as handled.
        if (mediaPicker.pickerShown) {
            mediaPicker.pickerShown = false
            return true
        }

        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result goes to the media picker after the base class has seen it.
        mediaPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()

        // Cancels any running requests when the screen stops.
        submitTask?.cancel()
        pendingSubmit?.cancel()

        mediaPicker.dispose()
    }

    override fun onStart() {
        super.onStart()

        screenState.onBackButtonClicked = {
            navigator?.goBack()
        }
        // Any change in a form item marks the form as edited, which saveClicked checks.
        screenState.onFormItemChanged = { formChanged = true }
        screenState.onSaveClicked = this::saveClicked
        screenState.onChangeCategoryClicked = this::chooseCategory
        screenState.onChangeSenderClicked = this::chooseSender

        // Sets the initial sender only when none is chosen, so a sender picked on
        // BulletinChooseSenderScreen is kept on the next onStart.
        if (screenState.selectedSender.value == null) screenState.selectedSender.value = initialSender
    }
}
