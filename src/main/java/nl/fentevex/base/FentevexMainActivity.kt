package nl.fentevex.base

import app.activateaccount.ActivateAccountScreen
import activation.ActivationScreen
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.network.ApiClient
import app.network.ClientListener
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import channels.NotificationChannels
import com.google.firebase.messaging.FirebaseMessaging
import app.core.AppConfig
import app.core.AppPart
import app.core.UserRole
import app.navigation.MainScreen
import app.notifications.NotificationsScreen
import java.util.Locale
import login.LoginActivity
import app.login.selection.LoginSelectionScreen
import app.navigation.Navigator
import nl.fentevex.base.notifications.NotificationMessage
import nl.fentevex.base.screens.base.BaseScreen
import onboarding.OnboardingScreen
import app.util.accessToken
import app.util.appUserRegistered
import app.util.clearAppPart
import app.util.encryptedPreferences
import app.util.firebasePushToken
import app.util.isLoggedIn
import app.util.onboardingShown
import app.util.removeAccessToken
import app.util.removeCurrentMemberId
import app.util.removeNotificationsUnreadCount
import app.util.removeUserFullName
import app.util.saveFirebasePushToken
import app.resources.Strings
import app.session.UserSession
import shop.ShopItemTracker
import app.navigation.NavigatorLifecycle
import app.navigation.TransitionDirection
import app.startup.AppUserRegistration
import app.startup.StartupScreen
import app.onboarding.OnboardingStep
import survey.introduction.SurveyIntroductionScreen
import app.util.android.AppLogger
import app.util.android.PlatformChecks
import app.util.android.getPreferences

open class FentevexMainActivity : AppCompatActivity(), ClientListener
{
    /** The firebase notification message that's currently pending, if any. */
    private var pendingNotification: NotificationMessage? = null

    /** Deep link data. */
    private var deepLinkUri: Uri? = null

    /** The onboarding step the user requested to open. */
    private var pendingTarget: OnboardingStep? = null

    /** The navigator holding all screens. */
    private val screenStack = Navigator()

    /** True while still on the very first start screen. */
    private var firstLaunch = true

    /**
     * Loads notification message and deeplink uri from [getIntent].
     */
    private fun loadNotificationIntent()
    {
        // The typed getParcelableExtra overload exists only from API 33. The key must match the
        // one written by ZMFirebaseMessagingService.
        pendingNotification = if (PlatformChecks.isTiramisuOrLater)
            intent.getParcelableExtra("notification", NotificationMessage::class.java) else
            intent.getParcelableExtra("notification")
        deepLinkUri = intent.data
    }

    /**
     * Remove all background from current view and parents.
     */
    private fun clearViewBackgrounds(v: View)
    {
        // Backgrounds are cleared from v up to, but not including, the decor view. A parent that
        // is not a View ends the walk.
        if (v == window.decorView) return

        v.setBackgroundResource(0)
        (v.parent as? View)?.let(::clearViewBackgrounds)
    }

    // public

    fun getScreenStack() = screenStack

    /**
     * Release the deep link and return whether an action was performed.
     */
    open fun consumeDeepLink(replaceScreen: Boolean): Boolean
    {
        // The base version always clears the link and returns false, so callers fall through to
        // normal routing. Overrides should clear it too, or the next routeToStartScreen handles it
        // again.
        clearDeepLink()

        return false  // override to add deep link functionality
    }

    /**
     * Call this to remove the deep link from both the activity and the intent.
     */
    open fun clearDeepLink()
    {
        deepLinkUri = null
        // The intent data is cleared too, because loadNotificationIntent reads intent.data again
        // on the next new intent.
        intent.data = null
    }

    /**
     * Restarts the session on the UI thread when an access token is stored.
     */
    override fun onUnauthorized()
    {
        runOnUiThread {
            // setupSession clears the access token, so later unauthorized calls do nothing until a
            // new token is stored. The screen stack is rebuilt, which is why this runs on the UI
            // thread.
            if (encryptedPreferences.accessToken != null)
                setupSession()
        }
    }

    /**
     * Sets up a fresh session for current user.
     */
    fun setupSession()
    {
        // clear the old session
        val sharedPreferences = getPreferences()
        sharedPreferences.removeNotificationsUnreadCount()
        sharedPreferences.clearAppPart()
        encryptedPreferences.apply {
            removeAccessToken()
            removeCurrentMemberId()
            removeUserFullName()
        }
        UserSession.clear()
        ShopItemTracker.clearRegistry()

        // The role falls back to MEMBER; ALUMNUS only when the environment has alumni but no
        // members.
        UserRole.currentRole = (if (!AppConfig.env.hasMembers() && AppConfig.env.hasAlumni()) UserRole.ALUMNUS else UserRole.MEMBER)

        // restart at the startup screen
        screenStack.reset(ActivationScreen(), true)
            .to(StartupScreen(), TransitionDirection.BACKWARD)
    }

    /**
     * Call this after one-time processing of the intent notification.
     */
    fun clearNotificationExtra()
    {
        pendingNotification = null
        // The extra is removed from the intent as well, so reloading from the intent cannot bring
        // the notification back.
        intent.removeExtra("notification")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        screenStack.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed()
    {
        if (!screenStack.onBackPressed())
            super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // subclasses must be the main activity class set in the config
        if (AppLogger.isDebug && javaClass != FentevexMainActivity::class.java &&
                AppConfig.instance.mainActivityClass != javaClass)
            // This check runs only in debug builds, and the base class itself is exempt.
            throw IllegalStateException("Wrong MainActivity class selected in Config.instance")

        // draw edge to edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // hand the splash screen to the startup screen, if that is showing
        installSplashScreen().setOnExitAnimationListener {
            // This lambda is registered before the root is set below, so the cast only finds a
            // StartupScreen if it runs after setRoot; otherwise it.remove() is called directly.
            val screen = screenStack.current as? StartupScreen
            if (screen != null) screen.setSplashScreenProvider(it) else it.remove()
        }

        // Locale.setDefault is process-wide, so all default-locale formatting follows the app's
        // language tag rather than the system locale.
        Locale.setDefault(Locale.forLanguageTag(getString(Strings.languageTag)))

        // setup required services
        NotificationChannels.create(applicationContext)
        // The listener is set before any screen starts, so unauthorized responses reach
        // onUnauthorized.
        ApiClient.getInstance().setListener(this)
        loadNotificationIntent()

        // start the screen stack
        screenStack.setRoot(StartupScreen())
        NavigatorLifecycle.attach(screenStack, this)

        // set background
        setContentView(screenStack.view)
        // This must come after setContentView: before that the view has no parents and only its
        // own background would be cleared.
        clearViewBackgrounds(screenStack.view)

        // start the lifecycle listener
        NavigatorLifecycle.setup(screenStack)
        NavigatorLifecycle.start(screenStack)
    }

    override fun onDestroy()
    {
        NavigatorLifecycle.detach(screenStack)
        super.onDestroy()
    }

    override fun onLowMemory()
    {
        screenStack.onLowMemory()
        super.onLowMemory()
    }

    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)

        setIntent(intent)
        loadNotificationIntent()
        // While the first start screen is still showing, routeToStartScreen reads the pending
        // notification and deep link loaded above, so routing here would open them twice.
        if (firstLaunch) return

        // A handled deep link skips the start screen. When the user is not logged in and no link
        // was handled, nothing changes and the current screen stays.
        when
        {
            // a handled deep link replaces opening the start screen
            deepLinkUri != null && consumeDeepLink(false) -> {}

            // otherwise reopen the start screen when logged in
            isLoggedIn() -> openStartScreen()
        }
    }

    override fun onPause()
    {
        // The stack is paused and stopped before the activity, and resumed and started after it.
        screenStack.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        screenStack.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume()
    {
        super.onResume()
        screenStack.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        screenStack.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart()
    {
        super.onStart()
        screenStack.onStart()

        // update the push notification token on each start while registered
        if (getPreferences().appUserRegistered) FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            // if firebase failed to provide a push token or token hasn't changed then do nothing
            if (!task.isSuccessful) return@addOnCompleteListener
            val pushId = task.result ?: return@addOnCompleteListener
            // The pushed token is stored only in the first callback. If that never runs, the
            // stored token stays different and the next onStart tries again.
            if (pushId == getPreferences().firebasePushToken) return@addOnCompleteListener

            // save the new token at the server
            AppUserRegistration({ getPreferences().saveFirebasePushToken(pushId) }, {})
        }
    }

    override fun onStop()
    {
        screenStack.onStop()
        super.onStop()
    }

    /**
     * Resets the screen stack and opens the start screen.
     */
    fun openStartScreen()
    {
        screenStack.reset(ActivationScreen(), true)
        routeToStartScreen()
    }

    /**
     * Sets the target to open instead of the main screen.
     */
    fun setPendingTarget(target: OnboardingStep?)
    {
        // The target is kept until set again, so each logged-in route without a notification opens
        // it.
        pendingTarget = target
    }

    /**
     * Usually decides if to open [MainScreen], a notification, registration, or onboarding.
     */
    fun routeToStartScreen()
    {
        // From here on, onNewIntent routes new intents itself.
        firstLaunch = false
        AppPart.setPartAndNotify(AppPart.MAIN)

        // handle deep link at startup
        if (deepLinkUri == null || !consumeDeepLink(true))
            // Onboarding is checked before login, so a logged-in user who has not seen it gets
            // onboarding, and any pending notification is kept for a later route.
            when {
                // show onboarding when enabled by the config and not yet shown
                AppConfig.settings.general.onboardingEnabled && !getPreferences().onboardingShown ->
                    screenStack.replace(OnboardingScreen())

                // logged in: open the notification or the start screen
                isLoggedIn() -> {
                    val notification = pendingNotification

                    // if there's a notification to show, then show it after a main-screen root
                    if (notification != null) {
                        // The notification screens sit on top of MainScreen, plus
                        // NotificationsScreen when the part settings show it. Back then leads from
                        // the notification to the list and on to the main screen, e.g. [Main,
                        // Notifications, ...notificationScreens].
                        val rootScreens =
                                listOfNotNull<BaseScreen>(MainScreen(),
                                        if (AppConfig.partSettings.notificationsEnabled)
                                            NotificationsScreen() else null)

                        // open the notification
                        val notificationScreens = NotificationsScreen.itemsFor(notification)
                        screenStack.replaceStack(rootScreens + notificationScreens)

                        // don't process the notification again
                        clearNotificationExtra()
                    } else {
                        // open the pre-selected target, if any, instead of the main screen
                        val target = pendingTarget
                        screenStack.replace(
                                if (target != null)
                                    SurveyIntroductionScreen(target) else
                                    MainScreen())
                    }
                }

                else -> // open registration screen when not logged in
                    screenStack.replace(
                        // both members and alumni: let the user choose
                        if (AppConfig.env.hasMembers() && AppConfig.env.hasAlumni())
                            LoginSelectionScreen() else
                            // alumni only
                            if (AppConfig.env.hasAlumni())
                                // show activation code
                                if (AppConfig.settings.alumni.isAccountActivationEnabled)
                                    ActivateAccountScreen(UserRole.ALUMNUS) else
                                    LoginActivity.creator(UserRole.ALUMNUS)
                            else
                                // show activation code
                                if (AppConfig.settings.members.isAccountActivationEnabled)
                                    ActivateAccountScreen(UserRole.MEMBER) else
                                    LoginActivity.creator(UserRole.MEMBER)
                    )
            }
    }

    /**
     * Restarts from a [StartupScreen.FadeTransition] root and opens the start screen.
     */
    fun showFallbackScreen()
    {
        screenStack.reset(StartupScreen.FadeTransition(), true)
        routeToStartScreen()
    }
}
