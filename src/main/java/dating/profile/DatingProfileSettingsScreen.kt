/*
 * Shows a dating-profile settings screen that starts hidden and connects its view model's
 * callbacks in onCreate. Toggling pause sends a PausableProfileRequest, and confirming the delete
 * dialog sends a DatingProfileRequest. Both requests share pendingRequest, and each new request
 * cancels the previous one first. A full-screen loading overlay stays on until the request
 * succeeds or fails.
 */
package dating.profile

import android.view.View
import app.core.DialogState
import app.core.EventBus
import dating2.ProfileSavedEvent
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.dating.profile.DatingProfile
import app.banner.BaseRequest
import app.resources.Strings
import app.util.android.resolveString

class DatingProfileSettingsScreen(private var datingProfile: DatingProfile) : ActivityAwareScreen() {
    private val viewModel by lazy { ScreenViewModel(context, this) }
    /**
     * Only one request is tracked at a time, and any earlier one is cancelled before it is
     * replaced.
     */
    private var pendingRequest: BaseRequest?=null

    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    override fun onCreate() {
        super.onCreate()

        applyPausedState()

        viewModel.onBackButtonClicked = { navigator?.goBack() }

        // The toggle changes right away, before the save; savePausedState resets it from
        // datingProfile if the save fails.
        viewModel.setDatingPaused = { paused ->
            viewModel.isDatingPaused = paused
            savePausedState(paused)
        }

        viewModel.onDeleteButtonClicked = {
            viewModel.alertHandler = DialogState.createConfirmCancel(
                resolveString(context, Strings.deleteProfileTitle),
                resolveString(context, Strings.deleteProfileMessage),
                resolveString(context, Strings.deleteProfileConfirm),
                onConfirmClicked = { showPauseAlert() }
            )
        }
    }

    private fun applyPausedState() {
        viewModel.isDatingPaused = datingProfile.isPaused
    }

    /**
     * Runs after the delete is confirmed. On success, an OK dialog sends the parent navigator
     * back. On failure, Retry calls this method again.
     */
    private fun showPauseAlert() {
        viewModel.isLoadingInOverlay = true
        pendingRequest?.cancel()
        pendingRequest = DatingProfileRequest(
            onSuccess = {
                viewModel.isLoadingInOverlay = false
                viewModel.alertHandler = DialogState.createOk(
                    resolveString(context, Strings.profileDeletedTitle),
                    resolveString(context, Strings.profileDeletedMessage),
                    onOKClicked = { navigator?.parentNavigator?.goBack() }
                )
            },
            onFailure = {
                viewModel.isLoadingInOverlay = false
                viewModel.alertHandler = DialogState.createRetry(
                    onRetryClicked = { showPauseAlert() }
                )
            }
        )
    }
        /**
         * On success, stores the returned profile, sets the toggle from it and emits
         * ProfileSavedEvent. On failure, Retry resends the same value, and the toggle goes back to
         * the stored state, e.g. from true to false.
         */
        private fun savePausedState(paused: Boolean) {
        viewModel.isLoadingInOverlay = true
        pendingRequest?.cancel()
        pendingRequest = PausableProfileRequest(
            isPaused = paused,
            onSuccess = {
                viewModel.isLoadingInOverlay = false
                datingProfile = it
                applyPausedState()
                EventBus.emit(ProfileSavedEvent(it))
            },
            onFailure = { error, errorCode ->
                viewModel.isLoadingInOverlay = false
                viewModel.alertHandler = DialogState.createRetry(
                    onRetryClicked = { savePausedState(paused) }
                )
                applyPausedState()
            }
        )
    }

    /**
     * The view model itself is the View that is returned.
     */
    override fun createView(): View = viewModel

}
