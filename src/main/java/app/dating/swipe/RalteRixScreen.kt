package app.dating.swipe

import android.net.Uri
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
import app.util.android.resolve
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

class RalteRixScreen(
    myDatingProfile: DatingProfile,
) : ActivityAwareScreen() {

    private var profile = myDatingProfile

    /**
     * view is delegated to this same lazy, so listeners set in onBind attach to the instance the
     * screen shows.
     */
    private val screenLazy = lazy { RalteRixScreenView(context, this) }

    private var pendingRequest: BaseRequest? = null

    private fun updatePausedState() {
        // This must be read before paused is overwritten on the next line, or going from paused to
        // active would never be detected and no profile would load.
        val returnedFromPausing = screenLazy.value.paused && !profile.isPaused
        screenLazy.value.paused = profile.isPaused

        if (returnedFromPausing) {
            loadFirstProfile()
        }
    }

    // true: first load still needed, false: first load running, null: first load done
    private var firstLoadFlag: Boolean? = true

    override fun onBind() {
        super.onBind()
        updatePausedState()

        //==============================================
        //region Profile view attach listeners
        screenLazy.value.onBackButtonClicked = {
            bulletinHost()?.navigator?.goBack()
        }

        screenLazy.value.onSwipe = ::onSwipe

        screenLazy.value.onProfileImageClicked = { url ->
            bulletinHost()?.navigator?.push(
                ImageViewerScreen(
                    urls = screenLazy.value.datingProfile?.mediaUrls.orEmpty(),
                    clickedUrl = url,
                )
            )
        }

        screenLazy.value.onLeaveDatingButtonClicked = {
            bulletinHost()?.navigator?.goBack()
        }

        screenLazy.value.onRefreshProfilesButtonClicked = ::loadFirstProfile

        screenLazy.value.onSkipAd = {
            screenLazy.value.ad = null
        }

        screenLazy.value.onOpenAd = { url ->
            context.openCustomTab(Uri.parse(url))
        }

        screenLazy.value.onGoToDatingSettingsButtonClicked = {
            bulletinHost()?.navigator?.push(
                DatingProfileSettingsScreen(this.profile)
            )
        }

        screenLazy.value.onReportMatchClicked = {
            screenLazy.value.datingProfile?.let { datingProfile ->
                bulletinHost()?.navigator?.push(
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
                    kotlin.coroutines.coroutineContext.ensureActive()
                    // Saves for other profiles are ignored; only this user's own profile updates
                    // the paused state.
                    if (it.profile.id == profile.id) {
                        profile = it.profile
                        updatePausedState()
                    }
                }
        }
    }

    override val view: RalteRixScreenView by screenLazy

    override fun onStart() {
        super.onStart()
        loadProfileIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        loadProfileIfNeeded()
    }

    private fun loadProfileIfNeeded() {
        if (!profile.isPaused && firstLoadFlag == true) {
            loadFirstProfile()
        }
    }

    private fun loadFirstProfile() {
        // The ?.let leaves a finished first load (null) as it is, so onStart and onResume never
        // trigger a reload after success; only the refresh button, unpausing or a retry fetches
        // again.
        firstLoadFlag?.let {
            firstLoadFlag = false
        }
        screenLazy.value.loadingInOverlay = true
        pendingRequest = ListRequest(
            route = "dating/swipe",
            onSuccess = RalteRixResponse.Companion::fromJSON,
            onSuccessMainThread = {
                firstLoadFlag = null
                screenLazy.value.loadingInOverlay = false
                with(screenLazy.value) {
                    ad = it.ad
                    datingProfile = it.profile
                    hasSeenAllProfiles = it.hasSeenAllProfiles
                    hasReachedDailyLimit = it.hasReachedDailyLimit
                }
            },
            onServerError = { message, code ->
                screenLazy.value.loadingInOverlay = false

                firstLoadFlag?.let {
                    firstLoadFlag = true
                }

                if (code != 403) {
                    screenLazy.value.alertHandler =
                        DialogState.Factory.createRetry { loadFirstProfile() }
                } else {
                    screenLazy.value.alertHandler = DialogState.Factory.createOk(
                        title = context.resolve(Strings.FORBIDDEN_TITLE),
                        message = context.resolve(Strings.FORBIDDEN_MESSAGE)
                    ) {
                        bulletinHost()?.navigator?.goBack()
                    }
                }
            }
        )
    }

    private fun onSwipe(like: Boolean) {
        screenLazy.value.datingProfile?.let { datingProfile ->
            setLoadingFlag(like, true)

            // Dropping the previous request keeps a slower earlier response from overwriting the
            // profile returned for this swipe.
            pendingRequest?.cancel()
            pendingRequest = ServerRequest(
                route = "dating/swipe",
                onContent = { builder, params -> builder.withParams(params) },
                postData = jsonObjectOf(
                    "datingUserID" to datingProfile.id,
                    "action" to (if (like) "accept" else "reject"),
                ),
                onSuccess = RalteRixResponse.Companion::fromJSON,
                onSuccessMainThread = {
                    setLoadingFlag(like, false)

                    with(screenLazy.value) {
                        ad = it.ad
                        this.datingProfile = it.profile
                        hasSeenAllProfiles = it.hasSeenAllProfiles
                        hasReachedDailyLimit = it.hasReachedDailyLimit
                    }

                    lifecycleScope.launch(Dispatchers.Main) {
                        screenLazy.value.scrollState.scrollTo(0)
                    }

                    it.match?.let { match ->
                        bulletinHost()?.navigator?.push(
                            RalteRixMatchScreen(match)
                        )

                        EventBus.emit(DatingDetailEvent())
                    }
                },
                onServerError = { message, code ->
                    setLoadingFlag(like, false)
                    if (code != 403) {
                        // The retry re-reads the shown profile when it runs, sending the same
                        // action for whatever profile is displayed then.
                        screenLazy.value.alertHandler =
                            DialogState.Factory.createRetry { onSwipe(like) }
                    } else {
                        screenLazy.value.alertHandler = DialogState.Factory.createOk(
                            title = context.resolve(Strings.FORBIDDEN_TITLE),
                            message = context.resolve(Strings.FORBIDDEN_MESSAGE)
                        ) {
                            bulletinHost()?.navigator?.goBack()
                        }
                    }
                }
            )
        }
    }

    /**
     * Each button has its own spinner, so only the tapped button shows loading.
     */
    private fun setLoadingFlag(like: Boolean, flag: Boolean) {
        if (like) {
            screenLazy.value.loadingLike = flag
        } else {
            screenLazy.value.loadingDislike = flag
        }
    }
}
