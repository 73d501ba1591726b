package app.news.post

import android.content.Intent
import app.core.DialogState
import app.core.EventBus
import app.resources.Strings
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ComposeScreenView
import form.FieldState
import nl.fentevex.base.screens.base.ActivityAwareScreen

class PostNewsFragment : ActivityAwareScreen() {
    private var request: PostNewsRequest? = null
    /**
     * Both are lazy, so mediaPicker, declared below, is built when view is first read.
     */
    private val view: PostNewsScreenView by lazy { PostNewsScreenView(context, this, mediaPicker) }
    private val mediaPicker: FieldState by lazy { FieldState(this) }
    init {
        visibility2 = ActivityAwareScreen.VisibilityState.GONE
    }
    
    override fun screenView(): ComposeScreenView {
        return this.view
    }
    
    public override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any upload still in flight before the picker is disposed.
        val request = this.request
        if (request != null) {
            request.cancel()
        }
        this.mediaPicker.dispose()
    }
    
    override fun handleBack(): Boolean {
        // Back first closes an open picker and consumes the event.
        if (this.mediaPicker.isPickerShown()) {
            this.mediaPicker.setPickerShown(false)
            return true
        }
        return super.handleBack()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the picker receives the images the user chose.
        this.mediaPicker.onActivityResult(requestCode, resultCode, data)
    }
    
    override fun setupView() {
        super.setupView()
        this.view.setOnBackButtonClicked { navigator?.goBack() }
        this.view.setOnSubmitButtonClicked { this.onSubmitButtonClicked() }
    }
    
    private fun onSubmitButtonClicked() {
        val view = this.view
        val alertHandler = DialogState()
        alertHandler.setTitle(StringResolver.getString(context, Strings.post_news_confirm_title))
        alertHandler.setText(StringResolver.getString(context, Strings.post_news_confirm_message))
        alertHandler.setConfirmButtonText(StringResolver.getString(context, Strings.post_news_confirm_submit))
        // Posting starts only from the confirm action, never directly from the submit button.
        alertHandler.setConfirmAction {
            this.submit()
        }
        alertHandler.setCancelButtonText(StringResolver.getString(context, Strings.cancel))
        alertHandler.setCancelAction {
            alertHandler.onDismiss()
        }
        alertHandler.prepareDismiss()
        view.setAlertHandler(alertHandler)
    }
    
    private fun submit() {
        // Busy is set before sending, and each callback clears it.
        this.mediaPicker.setBusy(true)
        val request = this.request
        // An earlier request is cancelled before being replaced, so only one is kept.
        if (request != null) {
            request.cancel()
        }
        val view = this.view
        // Constructing the request sends it. The inputs are read at this moment.
        this.request = PostNewsRequest(view.getTitleInput().getText(), view.getPublicationDateInput(), view.getImagesInput(), view.getTextInput().getText(), {
                mediaPicker.setBusy(false)
                EventBus.emit(NewsPostedEvent())
                navigator?.goBack()
            }, {
                mediaPicker.setBusy(false)
                val view = this.view
                val alertHandler = DialogState()
                alertHandler.setTitle(StringResolver.getString(context, Strings.post_news_error_title))
                alertHandler.setText(StringResolver.getString(context, Strings.post_news_error_message))
                // Retry calls submit again, rereading the current inputs.
                alertHandler.setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                    submit()
                }
                alertHandler.setCancelButton(StringResolver.getString(context, Strings.cancel)) {
                }
                view.setAlertHandler(alertHandler)
            })
    }
}
