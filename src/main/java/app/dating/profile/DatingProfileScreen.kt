/*
 * Shows the user's own dating profile and keeps it current. The profile passed in seeds a lazily
 * built view, and two paths replace it later: refreshProfile reloads it from the
 * dating/profiles/me endpoint, and a ProfileSavedEvent on the event bus delivers a saved copy.
 * Both paths update the field and the view together, so the edit, settings and image screens
 * pushed from the view's callbacks get the newest profile.
 */
package app.dating.profile

import android.view.View
import androidx.lifecycle.coroutineScope
import app.banner.BaseRequest
import app.banner.ListRequest
import app.core.DialogState
import app.core.EventBus
import app.imagezoom.ImageViewerScreen
import app.util.android.StringResolver
import dating.profile.DatingProfileSettingsScreen
import dating2.DatingProfileBaseScreen
import dating2.ProfileSavedEvent
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.resources.Strings

class DatingProfileScreen(private var datingProfile: DatingProfile) :
    ActivityAwareScreen() {

    /**
     * Holds the latest refresh request so that a new refresh can call cancel on the earlier one
     * before replacing it.
     */
    private var pendingRequest: BaseRequest? = null

    /**
     * Built on first access with the starting profile; after that, new data reaches it only
     * through its datingProfile property.
     */
    private val view by lazy {
        MyDatingProfileScreenView(context, this, datingProfile)
    }

    override fun createView(): View = view

    private fun refreshProfile() {
        view.isRefreshing = true
        pendingRequest?.cancel()
        pendingRequest = ListRequest(
            requestUrlPath = "dating/profiles/me",
            parseItemFunction = DatingProfile::parse,
            onSuccess = {
                view.isRefreshing = false
                this.datingProfile = it as DatingProfile
                view.datingProfile = it
            },
            onFailure = { errorMessage, statusCode ->
                view.isRefreshing = false
                when (statusCode) {
                    // A 403 shows an OK dialog that leaves through the root navigator; any other
                    // failure offers a retry that runs refreshProfile again.
                    403 -> view.alertHandler = DialogState.createOk(
                        StringResolver.resolve(context, Strings.noAccessTitle),
                        StringResolver.resolve(context, Strings.noAccessMessage)
                    ) {
                        navigator?.rootNavigator?.goBack()
                    }
                    else -> view.alertHandler = DialogState.createRetry {
                        refreshProfile()
                    }
                }
            })
    }

    override fun onCreate() {
        super.onCreate()

        lifecycle.coroutineScope.apply {
            launch {
                // Update the UI as soon as a profile has been updated.
                EventBus.eventFlow.filterIsInstance<ProfileSavedEvent>().collectLatest {
                    // Throws if the collecting coroutine was cancelled, so a stale event does not
                    // overwrite the profile.
                    currentCoroutineContext().ensureActive()
                    datingProfile = it.profile
                    view.datingProfile = it.profile
                }
            }
        }

        view.onBackButtonClicked = {
            navigator?.goBack()
        }

        view.onRefreshProfile = {
            refreshProfile()
        }

        // Passes the whole media list along with the clicked url.
        view.onImageClicked = { url ->
            navigator?.push(ImageViewerScreen(datingProfile.mediaUrls, url))
        }

        view.onEditButtonClicked = {
            navigator?.push(DatingProfileBaseScreen(datingProfile))
        }

        view.onSettingsButtonClicked = {
            navigator?.push(DatingProfileSettingsScreen(datingProfile))
        }
    }
}
