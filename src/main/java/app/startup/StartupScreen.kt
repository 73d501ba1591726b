/*
 * Runs startup behind the splash layout as a chain of callbacks: registration, version check,
 * remote config, user loading, survey, notification permission, then the main screen. Each step
 * starts the next only from its completion callback, so the order is fixed. A step that fails with
 * no fallback shows a non-cancellable retry dialog that re-runs that same step. In-flight requests
 * are kept in fields, so a repeated step cancels the previous one and onDestroy can cancel all of
 * them.
 */
package app.startup

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.banner.BaseRequest
import app.banner.ListRequest
import app.config.ConfigBundle
import app.core.AppConfig
import app.core.UserRole
import app.onboarding.OnboardingStep
import app.resources.Strings
import app.session.UserSession
import app.navigation.ScreenTransition
import app.navigation.TransitionDirection
import app.util.android.AppSettingsOpener
import app.util.android.PlatformChecks
import app.util.android.StringResolver
import app.util.android.WindowUtils
import app.util.android.getPreferences
import app.util.android.isPermissionGranted
import app.util.android.negativeButton
import app.util.appUserRegistered
import app.util.isLoggedIn
import app.util.isScopeAlumnus
import androidx.core.splashscreen.SplashScreenViewProvider
import nl.fentevex.base.screens.base.ActivityAwareScreen

class StartupScreen : ActivityAwareScreen() {
    private var splashScreenProvider: SplashScreenViewProvider? = null
    private var locationFlow: AppUserRegistration? = null
    private var updateFlow: AppVersionCheck? = null
    private var configLoader: BaseRequest? = null
    private var surveyLoader: ListRequest? = null
    /**
     * Set when the update dialog is shown and cleared only by its cancel button, so onResume can
     * show the dialog again, for example after the store button sends the user away and back.
     */
    private var pendingUpdate: AppUpdate? = null
    private var updateDialog: AlertDialog? = null
    /**
     * Created on first access from either createView or setSplashScreenProvider, so the provider's
     * view lands in the same instance the screen displays, whichever is called first.
     */
    private val splashViewLazy = lazy { SplashLayout(getContext()) }
    private val notificationPermission = Manifest.permission.POST_NOTIFICATIONS
    private val notificationPermissions = arrayOf(notificationPermission)
    /**
     * Matched in onRequestPermissionsResult to tell this screen's notification request apart from
     * others.
     */
    private val notificationRequestCode = 843_293

    fun setSplashScreenProvider(provider: SplashScreenViewProvider) {
        splashScreenProvider = provider
        getSplashView().setAndroid12Splash(provider.view)
    }

    override fun onWindowReady() {
        super.onWindowReady()
        // Only has an effect if a provider was set; the handed-over splash view is removed once
        // the window is ready.
        splashScreenProvider?.remove()
        setImmersiveWindow()
    }

    override fun onResume() {
        super.onResume()
        val update = pendingUpdate
        if (update != null && update.isUpdateAvailable) {
            showUpdateDialog(update)
        }
    }

    override fun createView() = getSplashView()

    /**
     * Cancels every pending request and the user-loading job so no callback continues the chain
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationFlow?.cancel()
        updateFlow?.cancel()
        configLoader?.cancel()
        UserSession.cancelJob()
        surveyLoader?.cancel()
        updateDialog?.dismiss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // The chain goes on to the main screen whether the permission was granted or denied; the
        // grant results are not inspected.
        if (requestCode == notificationRequestCode) {
            startMainScreen()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs the whole chain again on every start, which is why each step cancels its
        // previous request before creating a new one.
        val scope =
            if (getContext().getPreferences().isScopeAlumnus) UserRole.ALUMNUS else UserRole.MEMBER
        UserRole.currentRole = scope

        WindowUtils.setStatusBarColor(
            getActivity().window,
            AppConfig.partTheme.colors.primary
        )
        // Kept non-immersive while the steps run; immersive mode returns when the window is ready
        // or the main screen opens.
        WindowUtils.setImmersive(getActivity().window, false)

        ensureLocation()
    }

    private fun runPermissionStep() {
        ensureNotificationPermission()
    }

    private fun runSurveyStep() {
        loadSurvey()
    }

    private fun runUpdateStep() {
        checkForUpdate()
    }

    private fun runConfigStep() {
        loadAppConfig()
    }

    private fun runConsentStep() {
        ensureConsent()
    }

    private fun ensureNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 onward, and only
        // logged-in users are asked; everyone else goes straight to the main screen.
        if (!PlatformChecks.isTiramisuOrLater || !getContext().isLoggedIn()) {
            startMainScreen()
            return
        }
        if (!getContext().isPermissionGranted(notificationPermission)) {
            // The main screen then opens from onRequestPermissionsResult when this request code
            // comes back.
            getActivity().requestPermissions(notificationPermissions, notificationRequestCode)
        } else {
            startMainScreen()
        }
    }

    private fun checkForUpdate() {
        updateFlow?.cancel()
        // The first callback receives the version result. The second is the failure path, which
        // carries on to config, so a failed check never blocks startup.
        updateFlow = AppVersionCheck({ update ->
            if (update.isUpdateAvailable) {
                showUpdateDialog(update)
            } else {
                runConfigStep()
            }
        }, {
            runConfigStep()
        })
    }

    private fun setImmersiveWindow() {
        WindowUtils.setImmersive(getActivity().window, true)
    }

    private fun loadAppConfig() {
        configLoader?.cancel()
        // On success the bundle is stored in AppConfig before consent runs, so later steps can
        // read it.
        configLoader = ListRequest(
            AppConfig.urls.memberBaseUrl(),
            "appconfig",
            parseItemFunction = { json -> ConfigBundle.fromJson(json) },
            onSuccess = { configBundle ->
                AppConfig.setConfigOverview(configBundle as ConfigBundle)
                runConsentStep()
            },
            onFailure = { _, _ ->
                val context = getContext()
                if (context !is Activity || !context.isFinishing) {
                    // Skipped while the activity is finishing, which also ends the chain there;
                    // the dialog's only button retries the same request.
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(Strings.DEFAULT_UNKNOWN_ERROR)
                        setMessage(Strings.DEFAULT_RETRY)
                        negativeButton(Strings.DIALOG_OK) { _, _ ->
                            loadAppConfig()
                        }
                        show()
                    }
                }
            },
        )
    }

    private fun getSplashView(): SplashLayout {
        return splashViewLazy.value
    }

    private fun loadSurvey() {
        // The survey only decides the pending target handed to the main activity: the parsed step
        // on success, null on failure or when logged out. The permission step runs in all three
        // cases.
        if (getContext().isLoggedIn()) {
            surveyLoader?.cancel()
            surveyLoader = ListRequest(
                requestUrlPath = "survey",
                parseItemFunction = { json -> OnboardingStep(json) },
                onSuccess = { onboardingFlow ->
                    getMainActivity()?.setPendingTarget(onboardingFlow as OnboardingStep)
                    runPermissionStep()
                },
                onFailure = { _, _ ->
                    getMainActivity()?.setPendingTarget(null)
                    runPermissionStep()
                },
            )
        } else {
            getMainActivity()?.setPendingTarget(null)
            runPermissionStep()
        }
    }

    private fun ensureConsent() {
        if (getContext().isLoggedIn()) {
            // Loading failure shows a retry dialog that calls this method again; logged-out users
            // skip straight to the survey step.
            UserSession.loadUser({
                runSurveyStep()
            }, {
                val context = getContext()
                if (context !is Activity || !context.isFinishing) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(Strings.DEFAULT_UNKNOWN_ERROR)
                        setMessage(Strings.DEFAULT_RETRY)
                        negativeButton(Strings.DIALOG_OK) { _, _ ->
                            ensureConsent()
                        }
                        show()
                    }
                }
            })
        } else {
            runSurveyStep()
        }
    }

    private fun ensureLocation() {
        locationFlow?.cancel()
        // The first callback is the success path. On failure, a device already marked registered
        // in preferences continues anyway, and only an unregistered one is held at a retry dialog.
        locationFlow = AppUserRegistration(
            {
                runUpdateStep()
            },
            {
                if (getContext().getPreferences().appUserRegistered) {
                    runUpdateStep()
                } else {
                    val context = getContext()
                    if (context !is Activity || !context.isFinishing) {
                        AlertDialog.Builder(context).apply {
                            setCancelable(false)
                            setTitle(Strings.DEFAULT_UNKNOWN_ERROR)
                            setMessage(Strings.DEFAULT_RETRY)
                            negativeButton(Strings.DIALOG_OK) { _, _ ->
                                ensureLocation()
                            }
                            show()
                        }
                    }
                }
            },
        )
    }

    private fun showUpdateDialog(update: AppUpdate) {
        pendingUpdate = update
        // Any earlier dialog is cancelled first, so repeated calls from onResume leave only one
        // dialog open.
        updateDialog?.cancel()

        val context = getContext()
        // Null while the activity is finishing; no dialog is shown then, but pendingUpdate stays
        // set.
        updateDialog = if (context !is Activity || !context.isFinishing) {
            AlertDialog.Builder(context).apply {
                setCancelable(false)
                // The server's title and text are used unless they are empty, in which case the
                // bundled defaults are used.
                setTitle(
                    update.dialogTitle.takeIf { it.isNotEmpty() } ?: StringResolver.getString(
                        this@apply.context,
                        Strings.DEFAULT_VERSION_DIALOG_TITLE
                    )
                )
                setMessage(
                    update.dialogText.takeIf { it.isNotEmpty() } ?: StringResolver.getString(
                        this@apply.context,
                        Strings.DEFAULT_VERSION_DIALOG_TEXT
                    )
                )
                // Opens the store link when one is given; pendingUpdate is kept, so onResume shows
                // the dialog again.
                setPositiveButton(Strings.DEFAULT_VERSION_LATER) { _, _ ->
                    val url = update.appStoreUrl
                    if (url != null) {
                        AppSettingsOpener.open(this@apply.context, AppSettingsOpener.createIntent(url))
                    }
                }
                // A forced update gets no cancel button, so nothing leads on to config and startup
                // stops at this dialog.
                if (!update.forceUpdate) {
                    setNegativeButton(Strings.DIALOG_CANCEL) { _, _ ->
                        pendingUpdate = null
                        runConfigStep()
                    }
                }
            }.show()
        } else {
            null
        }
    }

    private fun startMainScreen() {
        setImmersiveWindow()
        getMainActivity()?.showFallbackScreen()
    }

    class FadeTransition : ScreenTransition {
        override fun createAnimator(
            source: View,
            target: View,
            direction: TransitionDirection,
            callback: ScreenTransition.Callback,
        ): Animator {
            // FORWARD fades the source from alpha 1 to 0. BACKWARD reverses the array, so the
            // target fades from 0 to 1. Whichever view is animated is raised above the other.
            val view = if (direction == TransitionDirection.FORWARD) source else target
            view.bringToFront()

            val values = floatArrayOf(1f, 0f)
            if (direction == TransitionDirection.BACKWARD) {
                values.reverse()
            }

            // The animator is started here as well as returned, so the caller receives one that is
            // already running.
            return ObjectAnimator.ofFloat(view, "alpha", *values).apply {
                duration = 350L
                addListener(AnimationEndListener(callback))
                start()
            }
        }

        private class AnimationEndListener(
            private val callback: ScreenTransition.Callback,
        ) : AnimatorListenerAdapter() {
            /**
             * Android also calls onAnimationEnd after a cancel, so the transition callback fires
             * in both cases.
             */
            override fun onAnimationEnd(animation: Animator) {
                callback.onTransitionEnd()
            }
        }
    }
}
