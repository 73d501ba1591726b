package app.activateaccount

import app.activation.ActivationScreen
import app.core.UserRole
import login.LoginActivity
import nl.fentevex.base.screens.base.ActivityAwareScreen

class LoginScreen(private val scope: UserRole) : ActivityAwareScreen<ActivateAccountSuccessScreenView>() {

    private val view by lazy { ActivateAccountSuccessScreenView(activity, lifecycleOwner = this) }

    override fun getScreen(): ActivateAccountSuccessScreenView {
        // The global role is set to this screen's scope whenever its view is requested.
        UserRole.current = scope
        return view
    }

    override fun onShow() {
        super.onShow()

        // This push passes no second argument, unlike onToLoginClicked.
        view.onLoginButtonClicked = {
            navigator?.push(ActivationScreen())?.show(LoginActivity.creator(scope))
        }

    }

}
