/*
 * Shows one member's profile, loaded by id through a UserRequest, and lets the viewer follow,
 * congratulate or send a chug to that member. onStart wires the view callbacks, starts EventBus
 * collectors and registers listeners in ListenerRegistry; onStop removes those listeners again.
 * Each trigger ends in reloadUser, which fills currentUser and the view through onUserLoaded. When
 * an event arrives while the view is off the window, needsReload defers the reload to the next
 * onResume. Each request kind keeps one live instance in its field, and all of them are cancelled
 * in onDestroy.
 */
package app.member.info

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.coroutineScope
import app.ixvario.detail.BulletinDeleteEvent
import app.banner.UserRequest
import app.banner.VoidServerRequest
import app.content.MemberProfile
import app.content.Member
import app.core.AppConfig
import app.core.DialogState
import app.core.EventBus
import app.core.ListenerRegistry
import app.events.UserChangedEvent
import app.events.UserResultEvent
import app.imagezoom.ImageViewerScreen
import app.personal.RefreshEvent
import app.resources.Strings
import app.util.android.AppSettingsOpener
import app.util.android.jsonObjectOf
import app.util.withScheme
import ixvario.Ixvario
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ActivityAwareScreen
import okhttp3.RequestBody

/**
 * userId names the member for every request; showConfettiOnLoad is only read in onStart, so the
 * confetti is switched on at each start while it stays true.
 */
open class UserProfileScreen(
    private val userId: String,
    private var showConfettiOnLoad: Boolean = false
) : ActivityAwareScreen() {

    /**
     * Null until the first successful load; onStart uses null to decide whether to fetch, and the
     * private setter leaves onUserLoaded as the only writer.
     */
    protected var currentUser: MemberProfile? = null
        private set
    /**
     * Set when an event asks for a reload while the view is not attached to a window; onResume
     * acts on it and onUserLoaded clears it.
     */
    private var needsReload = false
    /**
     * Collector jobs started in onStart, kept so the next onStart can cancel them.
     */
    private val eventJobs = mutableListOf<Job>()

    /**
     * At most one of each request runs at a time, because every request method cancels the stored
     * one before replacing it.
     */
    protected var userRequest: UserRequest? = null
    private var congratulateRequest: CongratulateRequest? = null
    private var chugRequest: VoidServerRequest? = null
    private var followRequest: FollowUserRequest? = null

    /**
     * Lets the view show the summary before the full profile arrives. This assignment runs after
     * all property initializers, so the null initializer of userSummary below cannot overwrite it.
     */
    constructor(userSummary: Member) : this(userSummary.id) {
        this.userSummary = userSummary
    }

    /**
     * Holds a MemberProfile after onUserLoaded, so image and name lookups then use the full
     * profile.
     */
    private var userSummary: Member? = null

    /**
     * Created on first access, which needs a context; subclasses may supply another view.
     */
    protected open val screen by lazy { MemberDetailScreenView(context!!, this) }

    override fun onResume() {
        super.onResume()

        if (needsReload) {
            reloadUser()
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Drops any pending dialog when the screen detaches.
        screen.alertHandler = null
    }

    override fun createView() = screen

    override fun onDestroy() {
        // Requests run on while the screen is paused, so their callbacks clear the refresh and the
        // overlay; they are cancelled only when the screen is left for good.
        userRequest?.cancel()
        chugRequest?.cancel()
        congratulateRequest?.cancel()
        followRequest?.cancel()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()

        // Removes the same bound references onStart added; such references compare equal for the
        // same receiver and function, so removal finds them. A missing list is replaced by an
        // empty one.
        ListenerRegistry.listeners[Ixvario::class] = (ListenerRegistry.listeners[Ixvario::class] ?: ArrayList()).apply {
            @Suppress("UNCHECKED_CAST")
            remove(::onGroupsChanged as (List<Any>) -> Unit)
        }
        ListenerRegistry.listeners[MemberProfile::class] = (ListenerRegistry.listeners[MemberProfile::class] ?: ArrayList()).apply {
            @Suppress("UNCHECKED_CAST")
            remove(::onUserChanged as (List<Any>) -> Unit)
        }
    }

    override fun onStart() {
        super.onStart()

        // The collectors of an earlier start are replaced, so each event is handled once.
        eventJobs.forEach { it.cancel() }
        eventJobs.clear()
        eventJobs += lifecycle.coroutineScope.launch {
            // collectLatest cancels the handling of an older event when a newer one arrives, and
            // ensureActive stops work in that case.
            EventBus.eventFlow.filterIsInstance<UserChangedEvent>().collectLatest { event ->
                currentCoroutineContext().ensureActive()
                // Reloads only when the changed member is the one shown; before the first load
                // currentUser is null, so no id matches.
                if (event.user.id == currentUser?.id) {
                    if (screen.isAttachedToWindow) {
                        reloadUser()
                    } else {
                        needsReload = true
                    }
                }
            }
        }

        eventJobs += lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<UserResultEvent>().collectLatest { event ->
                currentCoroutineContext().ensureActive()
                // Failed results are ignored; a successful one reloads only for the member on
                // screen.
                if (event.result.isSuccessful) {
                    if (event.result.user.id == currentUser?.id) {
                        if (screen.isAttachedToWindow) {
                            reloadUser()
                        } else {
                            needsReload = true
                        }
                    }
                }
            }
        }

        eventJobs += lifecycle.coroutineScope.launch {
            // Any refresh reloads, whichever member it concerns.
            EventBus.eventFlow.filterIsInstance<RefreshEvent>().collectLatest {
                currentCoroutineContext().ensureActive()
                if (screen.isAttachedToWindow) {
                    reloadUser()
                } else {
                    needsReload = true
                }
            }
        }
        
        screen.onBackButtonClicked = {
            navigator?.goBack()
        }

        screen.onRefreshPulled = {
            reloadUser()
        }

        // The link text is parsed, given a scheme by withScheme and opened with ACTION_VIEW.
        screen.onSocialNetworkLinkClicked = {
            val url = Uri.parse(it).withScheme()
            AppSettingsOpener.open(context!!, Intent(Intent.ACTION_VIEW, url))
        }

        screen.onIxvarioItemClicked = {
            navigator?.push(BulletinDeleteEvent(it))
        }

        // Congratulating asks for confirmation first; the request runs only from the confirm
        // button.
        screen.onCongratulateButtonClicked = {
            screen.alertHandler = DialogState().apply {
                title = context!!.getString(Strings.congratulate_confirm_title)
                text = context!!.getString(Strings.congratulate_confirm_message)
                setConfirmButton(context!!.getString(Strings.congratulate_confirm_button)) {
                    requestCongratulate()
                }
                setCancelButton(context!!.getString(Strings.cancel))
            }
        }

        screen.onChugButtonClicked = {
            requestChug()
        }

        // Uses the view's summary image, so nothing opens when the summary has no image URL.
        screen.onUserImageClicked = {
            screen.userSummary?.imageUrl?.let {
                navigator?.push(ImageViewerScreen(it))
            }
        }

        // When isFollowing is set the request is sent at once; otherwise a confirmation naming the
        // member comes first. Nothing happens before the profile has loaded.
        screen.onFollowButtonClicked = {
            currentUser?.let {
                if (it.isFollowing) {
                    requestFollow(it)
                } else {
                    screen.alertHandler = DialogState().apply {
                        title = context!!.getString(Strings.follow_confirm_title)
                        text = context!!.getString(Strings.follow_confirm_message, it.fullName)
                        setConfirmButton(context!!.getString(Strings.follow_confirm_button)) {
                            requestFollow(it)
                        }
                        setCancelButton(context!!.getString(Strings.cancel))
                    }
                }
            }
        }

        // Pushes state from an earlier load or from the list summary into the view, so a restart
        // shows it without refetching.
        screen.user = currentUser
        screen.userSummary = userSummary

        // Fetches only on the first start; later starts rely on events, pull to refresh or the
        // listeners.
        if (currentUser == null) {
            reloadUser()
        }

        if (showConfettiOnLoad) {
            screen.showConfetti = true
        }

        // Registered here and removed in onStop, so the listeners exist only while the screen is
        // started.
        ListenerRegistry.listeners[Ixvario::class] = (ListenerRegistry.listeners[Ixvario::class] ?: ArrayList()).apply {
            @Suppress("UNCHECKED_CAST")
            add(::onGroupsChanged as (List<Any>) -> Unit)
        }
        ListenerRegistry.listeners[MemberProfile::class] = (ListenerRegistry.listeners[MemberProfile::class] ?: ArrayList()).apply {
            @Suppress("UNCHECKED_CAST")
            add(::onUserChanged as (List<Any>) -> Unit)
        }
    }

    /**
     * Both listeners ignore their list and reload the whole profile.
     */
    private fun onGroupsChanged(groups: List<Ixvario>) {
        reloadUser()
    }

    private fun onUserChanged(groups: List<MemberProfile>) {
        reloadUser()
    }

    private fun requestChug() {
        // Does nothing when the feature is switched off in the config.
        if (!AppConfig.partSettings.chugEnabled) return

        screen.loadingOverlay = true
        chugRequest?.cancel()
        // POSTs the target member id to the chug path; each callback clears the overlay set above.
        chugRequest = VoidServerRequest(path = "chug", method = { builder, body -> builder.post(body as RequestBody) }, body = jsonObjectOf("target" to userId),
            onSuccess = {
                screen.loadingOverlay = false
                screen.alertHandler = DialogState().apply {
                    title = context!!.getString(Strings.chug_sent_title)
                    text = context!!.getString(Strings.chug_sent_message, screen.userSummary?.fullName ?: "")
                    setConfirmButton(context!!.getString(Strings.ok))
                }

                screen.chugButtonEnabled = false
            },
            onFailure = { _, code ->
                screen.loadingOverlay = false
                if (code == 429) {
                    // HTTP 429 shows the limit message and disables the button instead of offering
                    // a retry.
                    screen.alertHandler = DialogState().apply {
                        title = context!!.getString(Strings.chug_limit_title)
                        text = context!!.getString(Strings.chug_limit_message)
                        setConfirmButton(context!!.getString(Strings.ok))
                    }
                    screen.chugButtonEnabled = false
                } else {
                    // Other failures offer a retry that calls requestChug again, which rechecks
                    // the config.
                    screen.alertHandler = DialogState().apply {
                        title = context!!.getString(Strings.error_title)
                        text = context!!.getString(Strings.error_message)
                        setConfirmButton(context!!.getString(Strings.retry)) {
                            requestChug()
                        }
                        setCancelButton(context!!.getString(Strings.cancel))
                    }
                }
            })
    }

    private fun requestCongratulate() {
        if (!AppConfig.partSettings.congratulateEnabled) return

        congratulateRequest?.cancel()
        screen.loadingOverlay = true
        // On success the button is disabled and confetti is shown; failure offers a retry with the
        // same id.
        congratulateRequest = CongratulateRequest(userId = userId, onSuccess = {
            screen.loadingOverlay = false
            screen.congratulateButtonEnabled = false
            screen.showConfetti = true
        }, onFailure = {
            screen.loadingOverlay = false
            screen.alertHandler = DialogState().apply {
                title = context!!.getString(Strings.error_title)
                text = context!!.getString(Strings.error_message)
                setConfirmButton(context!!.getString(Strings.retry)) {
                    requestCongratulate()
                }
                setCancelButton(context!!.getString(Strings.cancel))
            }
        })
    }

    private fun requestFollow(user: MemberProfile) {
        followRequest?.cancel()
        screen.loadingOverlay = true
        // The returned profile replaces the shown one, and the emitted RefreshEvent also reaches
        // this screen's own collector, which reloads it again when attached.
        followRequest = FollowUserRequest(user, onSuccess = {
            screen.loadingOverlay = false
            onUserLoaded(it)
            EventBus.emit(RefreshEvent())
        }, onFailure = {
            screen.loadingOverlay = false
            screen.alertHandler = DialogState().apply {
                title = context!!.getString(Strings.error_title)
                text = context!!.getString(Strings.error_message)
                setConfirmButton(context!!.getString(Strings.retry)) {
                    requestFollow(user)
                }
                setCancelButton(context!!.getString(Strings.cancel))
            }
        })
    }

    /**
     * Drives the pull-to-refresh spinner, which onUserLoaded or showLoadError clears. Cancelling
     * first keeps an older response from overwriting a newer one.
     */
    protected open fun reloadUser() {
        userRequest?.cancel()
        screen.refreshing = true
        userRequest = UserRequest(userId = userId, onSuccess = {
            onUserLoaded(it)
        }, onFailure = { error, code -> showLoadError(error, code) })
    }

    /**
     * Ignores error and code and shows a generic message with a retry that reloads; subclasses may
     * override it to use them.
     */
    protected open fun showLoadError(error: String, code: Int?) {
        screen.refreshing = false
        screen.alertHandler = DialogState().apply {
            title = context!!.getString(Strings.error_title)
            text = context!!.getString(Strings.error_message)
            setConfirmButton(context!!.getString(Strings.retry)) {
                reloadUser()
            }
            setCancelButton(context!!.getString(Strings.cancel))
        }
    }

    /**
     * The full profile also becomes the summary, so image clicks and messages use fresh data;
     * clearing needsReload stops onResume from fetching again.
     */
    protected open fun onUserLoaded(user: MemberProfile) {
        screen.refreshing = false
        this.currentUser = user
        this.userSummary = this.currentUser
        screen.user = user
        screen.userSummary = this.userSummary

        needsReload = false
    }
}
