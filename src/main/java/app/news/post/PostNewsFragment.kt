/*
 * Screen for posting a news item, backed by PostNewsScreenView. Submitting first shows a
 * confirmation dialog; confirming builds a PostNewsRequest from the view's title, date, images and
 * text inputs. Success emits NewsPostedEvent and goes back, and failure shows a retry dialog.
 * mediaPicker.busy is set to true before each request and cleared in both callbacks. The current
 * request is kept so it can be cancelled when a new one replaces it or when the screen is
 * destroyed.
 */
package app.news.post

import android.content.Intent
import android.view.View
import app.core.DialogState
import app.core.EventBus
import app.resources.Strings
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ComposeScreenView
import form.FieldState
import nl.fentevex.base.screens.base.ActivityAwareScreen

class PostNewsFragment : ActivityAwareScreen() {
    private var request: PostNewsRequest? = null
    private val view: PostNewsScreenView by lazy { PostNewsScreenView(context, this, mediaPicker) }
    private val mediaPicker: FieldState by lazy { FieldState(this) }
    init {
        // The visibility state is set to GONE at construction, before createView or onCreate run.
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }
    
    override fun createView(): View {
        return this.view
    }
    
    public override fun onDestroy() {
        super.onDestroy()
        // The property is copied to a local so the null check smart-casts on a mutable var.
        val request = this.request
        if (request != null) {
            request.cancel()
        }
        this.mediaPicker.dispose()
    }
    
    override fun onBackPressed(): Boolean {
        // While the picker is shown, the first back press only hides it and returns true, so the
        // base handler does not navigate.
        if (this.mediaPicker.pickerShown) {
            this.mediaPicker.pickerShown = false
            return true
        }
        return super.onBackPressed()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are also forwarded to mediaPicker, after the base class handles them.
        this.mediaPicker.onActivityResult(requestCode, resultCode, data)
    }
    
    override fun onCreate() {
        super.onCreate()
        // navigator is nullable, so a back click does nothing when no navigator is set.
        this.view.onBackButtonClicked = { navigator?.goBack() }
        this.view.onSubmitButtonClicked = { this.onSubmitButtonClicked() }
    }
    
    private fun onSubmitButtonClicked() {
        val view = this.view
        // A fresh DialogState is built on each click and handed to the view through alertHandler.
        val alertHandler = DialogState()
        alertHandler.title = StringResolver.getString(context, Strings.post_news_confirm_title)
        alertHandler.text = StringResolver.getString(context, Strings.post_news_confirm_message)
        alertHandler.confirmButtonText = StringResolver.getString(context, Strings.post_news_confirm_submit)
        alertHandler.confirmAction = {
            this.submit()
        }
        alertHandler.cancelButtonText = StringResolver.getString(context, Strings.cancel)
        // Cancel only dismisses the dialog; only confirm leads to submit.
        alertHandler.cancelAction = {
            alertHandler.onDismiss()
        }
        alertHandler.prepareDismiss()
        view.alertHandler = alertHandler
    }
    
    private fun submit() {
        this.mediaPicker.busy = true
        // Constructing PostNewsRequest starts it immediately, so any earlier request is cancelled
        // first to keep only one in flight.
        val request = this.request
        if (request != null) {
            request.cancel()
        }
        val view = this.view
        this.request = PostNewsRequest(view.titleInput.text, view.publicationDateInput, view.imagesInput, view.textInput.text, {
                mediaPicker.busy = false
                EventBus.emit(NewsPostedEvent())
                navigator?.goBack()
            }, {
                mediaPicker.busy = false
                val view = this.view
                val alertHandler = DialogState()
                alertHandler.title = StringResolver.getString(context, Strings.post_news_error_title)
                alertHandler.text = StringResolver.getString(context, Strings.post_news_error_message)
                // Retry calls submit again, which reads the inputs afresh, so edits made since the
                // failure are sent.
                alertHandler.setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                    submit()
                }
                alertHandler.setCancelButton(StringResolver.getString(context, Strings.cancel)) {
                }
                view.alertHandler = alertHandler
            })
    }
}
