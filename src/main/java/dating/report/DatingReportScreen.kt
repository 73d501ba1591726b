package dating.report

import android.content.Intent
import dating.DatingMatch
import app.core.DialogState
import form.FieldState
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.dating.profile.DatingProfile
import request.CancellableRequest
import resources.Strings
import app.util.android.StringResolver

/**
 * Screen to report a [DatingProfile].
 */
class DatingReportScreen(private val profileId: String, private val profileName: String) : ActivityAwareScreen() {

    /**
     * Holds the latest report so that a resubmit or retry cancels the previous one first.
     */
    private var pendingRequest: CancellableRequest? = null

    override val viewState: DatingReportProfileScreenView by lazy {
        DatingReportProfileScreenView(activity, this, profileId, profileName, reporter)
    }

    /**
     * Both this and viewState are lazy, so viewState can read reporter even though reporter is
     * declared later.
     */
    private val reporter: FieldState by lazy { FieldState(this) }

    init {
        // The screen starts hidden.
        visibility = ActivityAwareScreen.VisibilityState.GONE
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
     * While the picker is shown, back only closes it and consumes the event.
     */
    override fun handleBackPress(): Boolean {
        return if (reporter.pickerShown) {
            reporter.setPickerShown(false)
            true
        } else {
            super.handleBackPress()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that the picker inside reporter receives the results of the activities it
        // started.
        reporter.onActivityResult(requestCode, resultCode, data)
    }

    override fun dispose() {
        super.dispose()
        reporter.dispose()
    }

    override fun onViewCreated() {
        super.onViewCreated()
        viewState.onBackButtonClicked = {
            parentNavigator?.goBack()
        }

        // Submitting only opens a confirmation dialog, and the report is sent from its OK action.
        viewState.onSubmitClicked = {
            viewState.alertHandler = DialogState.Factory.createConfirmCancel(
                title = StringResolver.getString(activity, Strings.reportConfirmTitle),
                text = StringResolver.getString(activity, Strings.reportConfirmText),
                okText = StringResolver.getString(activity, Strings.reportConfirmOk),
                onOk = { submitReport() },
            )
        }
    }

    private fun submitReport() {
        // The overlay is shown before the request, and both callbacks clear it.
        viewState.setLoadingInOverlay(true)

        // A retry from the failure dialog calls this method again, so any earlier request is
        // cancelled before it is replaced.
        pendingRequest?.cancel()
        pendingRequest = ReportRequest(
            profileId = profileId,
            reason = viewState.reason.h(),
            media = viewState.images,
            onSuccess = {
                viewState.setLoadingInOverlay(false)
                viewState.alertHandler = DialogState.Factory.createOk(
                    title = StringResolver.getString(activity, Strings.reportSuccessTitle),
                    text = StringResolver.getString(activity, Strings.reportSuccessText),
                    onOk = { parentNavigator?.goBack() },
                )
            },
            onFailure = {
                viewState.setLoadingInOverlay(false)
                viewState.alertHandler = DialogState.Factory.createRetry(onTryAgain = { submitReport() })
            }
        )
    }
}
