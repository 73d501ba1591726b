/*
 * Shows a report form for one profile, known by its id and name, built either from a DatingProfile
 * or a DatingMatch. The view and the FieldState are created lazily and both take this screen as
 * owner. Submitting opens a confirm dialog, and confirming builds a ReportRequest from the typed
 * reason and picked images. Its callbacks clear the loading overlay and show either an OK dialog
 * that navigates back or a retry dialog that submits again.
 */
package dating.report

import android.content.Intent
import android.view.View
import dating.DatingMatch
import app.core.DialogState
import form.FieldState
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.dating.profile.DatingProfile
import app.banner.BaseRequest
import app.resources.Strings
import app.util.android.StringResolver

/**
 * Screen to report a [DatingProfile].
 */
class DatingReportScreen(private val profileId: String, private val profileName: String) : ActivityAwareScreen() {

    private var pendingRequest: BaseRequest? = null

    /**
     * Lazy, so reporter, which is declared below, is resolved only when the view is first built.
     */
    private val viewState: DatingReportProfileScreenView by lazy {
        DatingReportProfileScreenView(activity, this, profileId, profileName, reporter)
    }

    private val reporter: FieldState by lazy { FieldState(this) }

    override fun createView(): View = viewState

    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    /**
     * Constructor for creating a screen for reporting a [datingProfile].
     */
    constructor(datingProfile: DatingProfile) : this(
        profileId = datingProfile.id,
        profileName = datingProfile.name,
    )

    /**
     * Constructor for creating a screen for reporting profile connected to a [datingMatch].
     */
    constructor(datingMatch: DatingMatch) : this(
        profileId = datingMatch.profileId,
        profileName = datingMatch.title,
    )

    /**
     * While the picker is shown, a back press closes it and is consumed instead of leaving the
     * screen.
     */
    override fun onBackPressed(): Boolean {
        return if (reporter.pickerShown) {
            reporter.pickerShown = false
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Results go to the FieldState after the base class has handled them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reporter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        reporter.dispose()
    }

    override fun onCreate() {
        super.onCreate()
        viewState.onBackButtonClicked = {
            navigator?.goBack()
        }

        // Submitting only opens a confirm dialog, and the report is sent from its confirm
        // callback.
        viewState.onSubmitClicked = {
            viewState.alertHandler = DialogState.Factory.createConfirmCancel(
                title = StringResolver.getString(activity, Strings.reportConfirmTitle),
                text = StringResolver.getString(activity, Strings.reportConfirmText),
                confirmButtonText = StringResolver.getString(activity, Strings.reportConfirmOk),
                onConfirmClicked = { submitReport() },
            )
        }
    }

    /**
     * This is also called again from the retry dialog, so it first cancels any request still held
     * in pendingRequest.
     */
    private fun submitReport() {
        // Both callbacks below reset this flag, so the overlay stays up until the request succeeds
        // or fails.
        viewState.loadingInOverlay = true

        pendingRequest?.cancel()
        pendingRequest = ReportRequest(
            profileId = profileId,
            reason = viewState.reason.text,
            media = viewState.images,
            onSuccess = {
                viewState.loadingInOverlay = false
                viewState.alertHandler = DialogState.Factory.createOk(
                    title = StringResolver.getString(activity, Strings.reportSuccessTitle),
                    text = StringResolver.getString(activity, Strings.reportSuccessText),
                    onOKClicked = { navigator?.goBack() },
                )
            },
            onFailure = {
                viewState.loadingInOverlay = false
                viewState.alertHandler = DialogState.Factory.createRetry(onRetryClicked = { submitReport() })
            }
        )
    }
}
