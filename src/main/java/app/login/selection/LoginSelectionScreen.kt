/*
 * Screen controller for login selection. Creating the view sets the current role to member. Each
 * start replaces the image request and wires the two login buttons. Each button pushes either the
 * account-activation screen or the login activity for its role, chosen by that role's activation
 * flag in the app config. The image request is cancelled on pause, and a new one is built on the
 * next start.
 */
package app.login.selection

import app.activateaccount.ActivateAccountScreen
import app.banner.ListRequest
import app.core.AppConfig
import app.core.UserRole
import login.LoginActivity
import nl.fentevex.base.screens.base.ActivityAwareScreen

class LoginSelectionScreen : ActivityAwareScreen() {

    private val view by lazy { LoginSelectionView(context, this) }
    /**
     * Holds the latest image request so that pause and restart can cancel it.
     */
    private var imageSelector: ListRequest? = null

    override fun createView(): LoginSelectionView {
        UserRole.currentRole = UserRole.MEMBER
        return view
    }

    override fun onPause() {
        super.onPause()
        imageSelector?.cancel()
    }

    override fun onStart() {
        super.onStart()
        createImageSelector()

        view.onMemberLoginClicked = {
            navigator?.push(if (AppConfig.settings.members.isAccountActivationEnabled) ActivateAccountScreen(UserRole.MEMBER) else LoginActivity.creator(UserRole.MEMBER))
        }
        view.onAlumnusLoginClicked = {
            navigator?.push(if (AppConfig.settings.alumni.isAccountActivationEnabled) ActivateAccountScreen(UserRole.ALUMNUS) else LoginActivity.creator(UserRole.ALUMNUS))
        }
    }

    private fun createImageSelector() {
        // Cancels any request left from an earlier start before it is replaced.
        imageSelector?.cancel()

        imageSelector = ListRequest(
            requestUrlPath = "userSelectionImage",
            parseItemFunction = { LoginSelection(it) },
            onSuccess = {
                view.memberImageUrl = (it as LoginSelection).memberImage
                view.alumnusImageUrl = it.alumnusImage
            },
            onFailure = { _, _ -> }
        )
    }
}
