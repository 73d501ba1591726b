/*
 * Shows the activation success view. Its button resets navigation to ActivationScreen and opens
 * LoginActivity for the role given here.
 */
package app.activateaccount

import activation.ActivationScreen
import app.core.UserRole
import login.LoginActivity
import nl.fentevex.base.screens.base.ActivityAwareScreen

class LoginScreen(private val scope: UserRole) : ActivityAwareScreen() {

    private val view by lazy { ActivateAccountSuccessScreenView(activity, lifecycleOwner = this) }

    override fun createView(): ActivateAccountSuccessScreenView {
        // Sets the role here too, as ActivateAccountScreen does.
        UserRole.currentRole = scope
        return view
    }

    override fun onShow() {
        super.onShow()

        view.onLoginButtonClicked = {
            navigator?.reset(ActivationScreen(), false)?.to(LoginActivity.creator(scope))
        }

    }

}
