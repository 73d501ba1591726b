/*
 * Fetches the user's own dating profile while a loading spinner shows, then picks what comes next
 * from the result. An unpublished profile or a 403 response gets an OK alert that goes back, a
 * registered profile opens the tabs screen, any other profile opens the profile editor, and any
 * other failure gets a retry dialog. The request lives in profileRequest, which onPause cancels
 * and clears so onResume can start it again. onStart also loads, and because that sets
 * profileRequest, the onResume that follows sees a non-null request and does not load twice.
 */
package app.dating.loader

import app.banner.BaseRequest
import app.banner.ListRequest
import app.core.DialogState
import app.dating.profile.DatingProfile
import app.resources.Strings
import app.util.android.StringResolver
import dating.tabs.DatingTabsScreen
import dating2.ProfileEditScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen

class DatingLoaderScreen(private val initialTab: DatingTabsScreen.DatingTab) : ActivityAwareScreen() {

    /**
     * Non-null from the time loadProfile starts a request until onPause clears it; onResume treats
     * null as the signal to reload.
     */
    private var profileRequest: BaseRequest? = null
    private val loaderView: DatingLoaderScreenView by lazy {
        DatingLoaderScreenView(context, this)
    }
    private var loadOnResume = true

    override fun createView() = loaderView

    override fun onStart() {
        super.onStart()

        if (loadOnResume) {
            loadProfile()
        }
    }

    private fun loadProfile() {
        loaderView.isLoading = true
        // Cancels any earlier request first so that only one set of callbacks can update the view.
        profileRequest?.cancel()
        profileRequest = ListRequest(
            requestUrlPath = "dating/profiles/me",
            parseItemFunction = DatingProfile.Companion::parse,
            onSuccess = { result ->
                val profile = result as DatingProfile
                loaderView.isLoading = false
                if (!profile.isPublished) {
                    loaderView.alertHandler = DialogState.Factory.createOk(
                        StringResolver.resolve(context, Strings.profileUnavailableTitle),
                        StringResolver.resolve(context, Strings.profileUnavailableMessage),
                        onOKClicked = {
                            navigator?.goBack()
                        }
                    )
                } else if (profile.isRegistered) {
                    navigator?.reset(AlphaFadeTransition(), false)?.replace(DatingTabsScreen(profile, initialTab))
                } else { // Continue profile registration
                    navigator?.reset(AlphaFadeTransition(), false)?.replace(ProfileEditScreen(profile))
                }
            },
            onFailure = { _, httpStatus ->
                loaderView.isLoading = false
                if (httpStatus == 403) {
                    loaderView.alertHandler = DialogState.Factory.createOk(
                        StringResolver.resolve(context, Strings.profileUnavailableTitle),
                        StringResolver.resolve(context, Strings.profileUnavailableMessage),
                        onOKClicked = {
                            navigator?.goBack()
                        }
                    )
                } else {
                    loaderView.alertHandler = DialogState.Factory.createRetry(
                        onCancelClicked = { navigator?.goBack() },
                        onRetryClicked = { loadProfile() }
                    )
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Reissues the request cancelled in onPause; loadProfile shows the spinner and its callbacks clear it.
        if (loadOnResume && profileRequest == null) {
            loadProfile()
        }
    }

    override fun onPause() {
        super.onPause()
        profileRequest?.cancel()
        profileRequest = null
    }

}
