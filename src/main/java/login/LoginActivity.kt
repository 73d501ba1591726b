/*
 * Runs the login screen for one user role. onResume wires the view's callbacks. The login button
 * checks the form and sends a LoginRequest. On success, startLoginFlow loads the user through
 * UserSession. On newer platforms it then asks for notification permission before opening the
 * start screen. The constructor's role is written to UserRole.currentRole when the view is created
 * and again after a successful login. Dialogs are shown by assigning a DialogState to the view's
 * alertHandler, which onDetach clears.
 */
package login

import app.activateaccount.ActivateAccountScreen
import activation.ActivationScreen
import android.Manifest
import android.content.Context
import android.net.Uri
import app.core.AppConfig
import app.core.DialogState
import app.core.UserRole
import app.util.openCustomTab
import app.util.isScopeAlumnus
import app.help.HelpScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.resources.Strings
import app.session.UserSession
import nl.fentevex.textpage.TextPageScreen
import app.util.android.getPreferences
import app.util.android.AppSettingsOpener
import app.util.android.PlatformChecks
import app.util.android.StringResolver
import app.util.android.UsernameValidator
import app.util.android.hasAllPermissions
import app.util.android.hasAllPermissionsGranted
import app.util.android.isPermissionGranted
import app.util.android.requestPermissions

open class LoginActivity protected constructor(private val scope: UserRole) : ActivityAwareScreen() {
    companion object {
        /**
         * Factory for instances, which outside code must use because the constructor is protected;
         * its setter is private, and the default builds a plain LoginActivity for the given role.
         */
        var creator: (UserRole) -> LoginActivity = { scope -> LoginActivity(scope) }
            private set
    }

    /**
     * Built on the first getView call, so createView(context) runs once and only after a context
     * exists.
     */
    private val view = lazy { createView(getContext()) }
    private var loginRequest: LoginRequest? = null
    private val notificationPermission = Manifest.permission.POST_NOTIFICATIONS
    /**
     * Holds what getActivity().hasAllPermissions returned just before the request was sent. The
     * result handler combines it with a fresh call to decide whether to show the settings dialog.
     */
    private var permissionRequested = false
    private val notificationPermissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    /**
     * Ties the permission result back to this request; results with any other code go to the
     * superclass.
     */
    private val NOTIFICATION_REQUEST_CODE = 843293

    override fun onDetach() {
        super.onDetach()

        getView().alertHandler = null
    }

    protected open fun createView(context: Context) = LoginScreenView(context, this)

    override fun getView() = view.value

    override fun createView(): LoginScreenView {
        // The global role is set before the view is handed out, so it matches this screen's scope.
        UserRole.currentRole = scope

        return getView()
    }

    override fun onStop() {
        super.onStop()

        // Stopping abandons both a pending login request and the user-load job that startLoginFlow
        // starts.
        loginRequest?.cancel()
        UserSession.cancelJob()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Each branch either opens the start screen directly or shows a dialog whose two buttons
        // both open it, so a denial does not keep the user on the login screen.
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            if (getContext().hasAllPermissionsGranted(notificationPermissions)) {
                openMainScreen()
            } else if (!permissionRequested && !getActivity().hasAllPermissions(
                    notificationPermissions
                )
            ) {
                // the permission can no longer be requested, so point the user to the app settings
                getView().alertHandler = DialogState().apply {
                    title = StringResolver.getString(getContext(), Strings.notificationsDeniedTitle)

                    text = StringResolver.getString(getContext(), Strings.notificationsDeniedMessage)

                    setConfirmButton(
                        StringResolver.getString(getContext(), Strings.openSettings),
                        {
                            // The start screen is opened before leaving for the system settings.
                            openMainScreen()
                            AppSettingsOpener.openAppSettings(getContext())
                        })

                    setCancelButton(
                        StringResolver.getString(getContext(), Strings.cancel),
                        {
                            openMainScreen()
                        })
                }
            } else {
                openMainScreen()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        getView().apply {
            // A null navigator makes the comparison null == false, which is false, so the back
            // button stays hidden.
            showBackButton = getNavigator()?.isRoot() == false
            onBackButtonClicked = {
                getNavigator()?.goBack()
            }
            onForgotPasswordClicked = {
                this@LoginActivity.getContext().openCustomTab(
                    Uri.parse(AppConfig.membersTheme.getForgotPasswordUrl())
                )
            }
            onLoginButtonClicked = {
                if (isFormValid()) {
                    submitLogin()
                }
            }
            onPrivacyStatementClicked = {
                getNavigator()?.push(TextPageScreen("privacyStatement"))
            }
            onNeedHelpActionClicked = {
                getNavigator()?.push(HelpScreen())
            }
            // When activation is disabled, the callback is never assigned here and keeps whatever
            // the view holds.
            if (AppConfig.partSettings.isAccountActivationEnabled) {
                onActivateAccountClicked = {
                    getNavigator()?.reset(ActivationScreen(), true)?.to(ActivateAccountScreen(scope))
                }
            }
            // A function reference rather than a value, so the view can re-check validity as the
            // fields change.
            formValid = this@LoginActivity::isFormValid
        }
    }

    private fun requestNotificationPermission() {
        //show window asking to allow notifications
        if (PlatformChecks.isTiramisuOrLater) {
            if (!getContext().isPermissionGranted(notificationPermission)) {
                permissionRequested = getActivity().hasAllPermissions(notificationPermissions)
                getActivity().requestPermissions(notificationPermissions, NOTIFICATION_REQUEST_CODE)
            } else {
                openMainScreen()
            }
        } else {
            openMainScreen()
        }
    }


    private fun retryLogin() {
        startLoginFlow()
    }

    private fun openMainScreen() {
        getMainActivity()?.openStartScreen()
    }

    private fun startLoginFlow() {
        getView().loading = true
        // Both callbacks clear the loading flag first, so the spinner stops on either outcome.
        UserSession.loadUser(
            {
                getView().loading = false
                requestNotificationPermission()
            },
            {
                getView().loading = false
                getView().alertHandler = DialogState().apply {
                    title = StringResolver.getString(getContext(), Strings.loadUserErrorTitle)

                    text = StringResolver.getString(getContext(), Strings.loadUserErrorMessage)

                    setConfirmButton(
                        StringResolver.getString(getContext(), Strings.retry),
                        { startLoginFlow() },
                    )

                    setCancelButton(
                        StringResolver.getString(getContext(), Strings.cancel)
                    )

                    prepareDismiss()
                }
            }
        )
    }

    //<editor-fold desc="Handlers that handle the login button">
    private fun isFormValid() = with(getView()) {
        // For example, an empty username fails here without reaching the validator, and a filled
        // form still fails unless the privacy box is ticked.
        val isValid = usernameTextValue.value.text.isNotEmpty() &&
                UsernameValidator.isValid(usernameTextValue.value.text) &&
                passwordTextValue.value.text.isNotEmpty()

        // Used as an expression with no else branch, so adding a UserRole value requires a branch
        // here; currently both roles apply the same rule.
        when (scope) {
            UserRole.ALUMNUS -> isValid && agreedToPrivacyStatement
            UserRole.MEMBER -> isValid && agreedToPrivacyStatement
        }
    }

    private fun submitLogin() {
        // An earlier request is cancelled before its reference is overwritten, so it is not left
        // running untracked.
        loginRequest?.cancel()

        val username = getView().usernameTextValue.value.text
        val password = getView().passwordTextValue.value.text
        val agreedToPrivacy = getView().agreedToPrivacyStatement

        getView().loading = true

        loginRequest = LoginRequest(
            username,
            password,
            scope.name,
            agreedToPrivacy,
            {
                getView().loading = false

                // The alumnus choice is stored in preferences, and the global role is set, before
                // the user is loaded.
                getContext().getPreferences().isScopeAlumnus = scope == UserRole.ALUMNUS
                UserRole.currentRole = scope

                // A successful login continues into the user-load flow, which ends with the
                // permission request.
                retryLogin()
            },
            {
                getView().loading = false

                // A failed login shows a dialog with a single OK button and offers no retry.
                getView().alertHandler = DialogState().apply {
                    title = StringResolver.getString(this@LoginActivity.getContext(), Strings.loginErrorTitle)

                    text = StringResolver.getString(this@LoginActivity.getContext(), Strings.loginErrorMessage)

                    setConfirmButton(
                        StringResolver.getString(this@LoginActivity.getContext(), Strings.ok),
                    )

                    prepareDismiss()
                }
            }
        )
    }
    //</editor-fold>
}
