/*
 * Shows one dating profile at a time and sends like or reject choices for it, using "dating/swipe"
 * for both the load and the swipe. Each successful response replaces the shown profile, the ad and
 * the end-of-list and daily-limit flags on the lazily created view, which every callback shares.
 * One request is kept in pendingRequest, and starting another cancels it. Loading starts from
 * onStart or onResume until a first load succeeds, is skipped while the profile is paused, and
 * restarts when a saved profile with the same id comes back unpaused.
 */
package app.dating.swipe

import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.banner.BaseRequest
import app.banner.ListRequest
import app.banner.ServerRequest
import app.core.DialogState
import app.core.EventBus
import app.dating.detail.DatingDetailEvent
import app.dating.profile.DatingProfile
import app.imagezoom.ImageViewerScreen
import app.resources.Strings
import app.util.android.jsonObjectOf
import app.util.android.resolveString
import app.util.openCustomTab
import ralterix.match.RalteRixMatchScreen
import dating.profile.DatingProfileSettingsScreen
import dating.report.DatingReportScreen
import dating2.ProfileSavedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ActivityAwareScreen
import okhttp3.RequestBody

class RalteRixScreen(
    myDatingProfile: DatingProfile,
) : ActivityAwareScreen() {

    /**
     * Replaced when a ProfileSavedEvent with the same id arrives, so the settings screen opens
     * with the latest saved copy.
     */
    private var profile = myDatingProfile

    private val screenLazy = lazy { RalteRixScreenView(context, this) }

    /**
     * Holds only the most recent load or swipe request, so a new one can cancel the previous one
     * first.
     */
    private var pendingRequest: BaseRequest? = null

    /**
     * Compares the view's old paused flag with the profile's current one. For example, a view
     * paused as true with a profile now false means the user has just unpaused, so a fresh profile
     * is loaded.
     */
    private fun updatePausedState() {
        val returnedFromPausing = screenLazy.value.isPaused && !profile.isPaused
        screenLazy.value.isPaused = profile.isPaused

        if (returnedFromPausing) {
            loadFirstProfile()
        }
    }

    // true: first load still needed, false: first load running, null: first load done
    private var firstLoadFlag: Boolean? = true

    override fun onCreate() {
        super.onCreate()
        updatePausedState()

        //==============================================
        //region Profile view attach listeners
        screenLazy.value.onBackButtonClicked = {
            navigator?.parentNavigator?.goBack()
        }

        screenLazy.value.onSwipe = ::onSwipe

        screenLazy.value.onProfileImageClicked = { url ->
            navigator?.parentNavigator?.push(
                ImageViewerScreen(
                    imageUrls = screenLazy.value.datingProfile?.mediaUrls.orEmpty(),
                    imageUrlToStartOn = url,
                )
            )
        }

        screenLazy.value.onLeaveDatingButtonClicked = {
            navigator?.parentNavigator?.goBack()
        }

        screenLazy.value.onRefreshProfilesButtonClicked = ::loadFirstProfile

        screenLazy.value.onSkipAd = {
            screenLazy.value.ad = null
        }

        screenLazy.value.onOpenAd = { url ->
            context.openCustomTab(Uri.parse(url))
        }

        screenLazy.value.onGoToDatingSettingsButtonClicked = {
            navigator?.push(
                DatingProfileSettingsScreen(this.profile)
            )
        }

        screenLazy.value.onReportMatchClicked = {
            screenLazy.value.datingProfile?.let { datingProfile ->
                navigator?.parentNavigator?.push(
                    DatingReportScreen(datingProfile)
                )
            }
        }

        //endregion
        //==============================================

        lifecycleScope.launch {
            EventBus.eventFlow
                .filterIsInstance<ProfileSavedEvent>()
                .collectLatest {
                    // collectLatest cancels the block for an older event when a newer one arrives,
                    // and this throws before any state changes if the block was cancelled.
                    kotlin.coroutines.coroutineContext.ensureActive()
                    if (it.profile.id == profile.id) {
                        profile = it.profile
                        updatePausedState()
                    }
                }
        }
    }

    override fun createView(): View = screenLazy.value

    override fun onStart() {
        super.onStart()
        loadProfileIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        loadProfileIfNeeded()
    }

    private fun loadProfileIfNeeded() {
        // Both onStart and onResume call this, and the flag check lets only the first call start
        // loading. It is false while that load runs and null after it succeeds.
        if (!profile.isPaused && firstLoadFlag == true) {
            loadFirstProfile()
        }
    }

    private fun loadFirstProfile() {
        // Turns true into false but leaves null alone, so a reload after a successful first load
        // keeps the done state.
        firstLoadFlag?.let {
            firstLoadFlag = false
        }
        screenLazy.value.isLoadingInOverlay = true
        pendingRequest?.cancel()
        // Clears both the like and dislike spinners, because cancelling an earlier swipe request
        // would otherwise leave its spinner on.
        setLoadingFlag(true, false)
        setLoadingFlag(false, false)
        pendingRequest = ListRequest(
            requestUrlPath = "dating/swipe",
            parseItemFunction = RalteRixResponse.Companion::parse,
            onSuccess = {
                it as RalteRixResponse
                firstLoadFlag = null
                screenLazy.value.isLoadingInOverlay = false
                with(screenLazy.value) {
                    // A successful load replaces all four view fields from the response. A null
                    // profile there leaves no profile to swipe, and onSwipe then does nothing.
                    ad = it.ad
                    datingProfile = it.profile
                    hasSeenAllProfiles = it.hasSeenAllProfiles
                    hasReachedDailyLimit = it.hasReachedDailyLimit
                }
            },
            onFailure = { message, code ->
                screenLazy.value.isLoadingInOverlay = false

                firstLoadFlag?.let {
                    // Returns the flag to true only if the first load had not yet succeeded, so
                    // the next onStart or onResume tries again. Once it is null, it stays null.
                    firstLoadFlag = true
                }

                if (code != 403) {
                    // Any failure other than 403 offers a retry that runs the whole load again.
                    screenLazy.value.alertHandler =
                        DialogState.Factory.createRetry { loadFirstProfile() }
                } else {
                    // A 403 shows the forbidden message, and confirming it leaves the swipe flow
                    // through the parent navigator.
                    screenLazy.value.alertHandler = DialogState.Factory.createOk(
                        title = context.resolveString(Strings.FORBIDDEN_TITLE),
                        text = context.resolveString(Strings.FORBIDDEN_MESSAGE)
                    ) {
                        navigator?.parentNavigator?.goBack()
                    }
                }
            }
        )
    }

    /**
     * Does nothing when no profile is shown. It posts the shown profile's id with "accept" or
     * "reject", and the response carries the next profile to show.
     */
    private fun onSwipe(like: Boolean) {
        screenLazy.value.datingProfile?.let { datingProfile ->
            setLoadingFlag(like, true)

            pendingRequest?.cancel()
            pendingRequest = ServerRequest(
                path = "dating/swipe",
                method = { builder, body -> builder.post(body as RequestBody) },
                body = jsonObjectOf(
                    "datingUserID" to datingProfile.id,
                    "action" to (if (like) "accept" else "reject"),
                ),
                parseResponseFunction = RalteRixResponse.Companion::parse,
                onSuccess = {
                    it as RalteRixResponse
                    setLoadingFlag(like, false)

                    with(screenLazy.value) {
                        ad = it.ad
                        this.datingProfile = it.profile
                        hasSeenAllProfiles = it.hasSeenAllProfiles
                        hasReachedDailyLimit = it.hasReachedDailyLimit
                    }

                    lifecycleScope.launch(Dispatchers.Main) {
                        // scrollTo suspends, so it runs in a coroutine to bring the newly shown
                        // profile back to its top.
                        screenLazy.value.scrollState.scrollTo(0)
                    }

                    it.match?.let { match ->
                        navigator?.parentNavigator?.push(
                            RalteRixMatchScreen(match)
                        )

                        // Emitted only when the response holds a match, after the match screen has
                        // been pushed.
                        EventBus.emit(DatingDetailEvent())
                    }
                },
                onFailure = { message, code ->
                    setLoadingFlag(like, false)
                    if (code != 403) {
                        // The retry repeats the same action but reads datingProfile again when it
                        // runs, so it uses whichever profile is shown at that moment.
                        screenLazy.value.alertHandler =
                            DialogState.Factory.createRetry { onSwipe(like) }
                    } else {
                        screenLazy.value.alertHandler = DialogState.Factory.createOk(
                            title = context.resolveString(Strings.FORBIDDEN_TITLE),
                            text = context.resolveString(Strings.FORBIDDEN_MESSAGE)
                        ) {
                            navigator?.parentNavigator?.goBack()
                        }
                    }
                }
            )
        }
    }

    /**
     * The like argument picks which button's spinner to change, so a like only affects
     * isLoadingLike and a reject only affects isLoadingDislike.
     */
    private fun setLoadingFlag(like: Boolean, flag: Boolean) {
        if (like) {
            screenLazy.value.isLoadingLike = flag
        } else {
            screenLazy.value.isLoadingDislike = flag
        }
    }
}
