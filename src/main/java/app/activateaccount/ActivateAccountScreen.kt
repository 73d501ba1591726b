/*
 * Lets a user of the given role request account activation by email, and shows a page with a login
 * button once it succeeds. createView stores the role in UserRole.currentRole, and login() later
 * reads that value, so the view must be created first. onShow wires the view callbacks. The
 * activate callback calls login(), which keeps one pending request and cancels any earlier one. On
 * success it pushes LoginScreen, on failure it shows a dialog, and the pending request is also
 * cancelled in onStop.
 */
package app.activateaccount

import activation.ActivationScreen
import app.core.DialogState
import app.core.UserRole
import app.resources.Strings
import app.util.android.StringResolver
import login.LoginActivity
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreen

class ActivateAccountScreen(private val scope: UserRole) : ActivityAwareScreen() {

    private val view by lazy { ActivateAccountScreenView(activity, lifecycleOwner = this) }
    /**
     * Kept only so it can be cancelled; it is replaced on each login() call and is not cleared
     * when the request finishes.
     */
    private var pendingRequest: ActivateAccountRequest? = null

    private fun login() {
        pendingRequest?.cancel()
        val email = view.emailTextValue.value.text
        // Both callbacks below set loading back to false, so the indicator ends on success and on
        // failure.
        view.loading = true
        // Only alumni are asked for permission to load their user data; members always grant it.
        val permissionToLoadUserData = when (UserRole.currentRole) {
            UserRole.ALUMNUS -> view.permissionToLoadUserData
            UserRole.MEMBER -> true
        }
        // On failure a DialogState with title, message and an OK button is put on
        // view.alertHandler.
        pendingRequest = ActivateAccountRequest(
                email = email,
                hasAcceptedDataUsage = permissionToLoadUserData,
                onSuccess = {
                    view.loading = false
                    openLoginScreen()
                },
                onFailure = {
                    view.loading = false
                    view.alertHandler = DialogState().apply {
                        title = StringResolver.getString(activity, Strings.ACTIVATION_FAILED_TITLE)
                        text = StringResolver.getString(activity, Strings.ACTIVATION_FAILED)
                        setConfirmButton(StringResolver.getString(activity, Strings.OK))
                        prepareDismiss()
                    }
                }
        )
    }

    private fun openLoginScreen() {
        navigator?.push(LoginScreen(scope))
    }

    override fun onDetach() {
        super.onDetach()
        // Drops any failure dialog set by login() when the screen is detached.
        view.alertHandler = null
    }

    override fun createView(): ActivateAccountScreenView {
        // login() reads UserRole.currentRole rather than scope, so this assignment decides the
        // data-permission branch there.
        UserRole.currentRole = scope
        return view
    }

    override fun onStop() {
        super.onStop()
        pendingRequest?.cancel()
    }

    override fun onShow() {
        super.onShow()

        // The back button is shown only when the navigator is not at its root screen.
        view.showBackButton = navigator?.isRoot() == false
        view.onBackButtonClicked = {
            navigator?.goBack()
        }

        view.onActivateButtonClicked = {
            if (view.activateEnabled) {
                login()
            }
        }

        view.onMoreInfoClicked = {
            navigator?.push(TextPageScreen("moreInfoScreen"))
        }

        view.onToLoginClicked = {
            navigator?.reset(ActivationScreen(), true)?.to(LoginActivity.creator(scope))
        }
    }

}
