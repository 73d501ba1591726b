/*
 * Shows one dating match's profile and lets the user enlarge its images, open the member profile,
 * report the match or delete it. onStart wires every view callback and then loads the profile. The
 * profile load and the delete share the matchRequest field, so starting either one cancels the
 * other. Results go into the view's profile, refreshing and overlay flags, while failures become
 * dialogs set on the view's alertHandler.
 */
package app.dating.detail

import android.view.View
import app.banner.BaseRequest
import app.banner.ListRequest
import app.banner.VoidServerRequest
import app.core.DialogState
import app.core.EventBus
import app.dating.profile.DatingProfile
import app.imagezoom.ImageViewerScreen
import app.member.info.UserProfileScreen
import app.resources.Strings
import app.util.android.StringResolver
import app.util.android.jsonObjectOf
import dating.DatingMatch
import dating.report.DatingReportScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import okhttp3.RequestBody

class DatingMatchDetailScreen(
private val datingMatch: DatingMatch
) : ActivityAwareScreen() {

private val view by lazy {
DatingMatchDetailScreenView(
getContext(),
this
)
}

override fun createView(): View = view

init { setVisibility2(VisibilityState.GONE) }

/**
 * Each of loadDatingProfile and loadMatch cancels whatever request this holds before replacing it,
 * so only the latest request is kept here.
 */
private var matchRequest: BaseRequest? = null

//region lifecycle


override fun onStart() {
super.onStart()

view.onBackButtonClicked = {
getNavigator()?.goBack()
}

view.onRefreshProfile = ::loadDatingProfile
// The viewer gets all media URLs of the loaded profile and starts at the tapped one; if the
// profile has not loaded yet, the list is empty.
view.onDatingProfileImageClicked = { uri ->
getNavigator()?.push(ImageViewerScreen(
imageUrls = view.datingProfile?.mediaUrls
?: emptyList(), imageUrlToStartOn = uri)
)
}
view.onGoToUserProfile = {
getNavigator()?.push(UserProfileScreen(datingMatch.userId))
}

// Nothing is deleted until the user confirms this dialog; confirming calls loadMatch, which sends
// the DELETE.
view.onDeleteMatchClicked = {
view.alertHandler = DialogState.Factory.createConfirmCancel(
title = "",
text = StringResolver.resolve(getContext(), Strings.deleteMatchMessage),
confirmButtonText = StringResolver.resolve(getContext(), Strings.deleteMatchConfirm),
cancelButtonText = StringResolver.resolve(getContext(), Strings.deleteMatchCancel),
onConfirmClicked = { loadMatch() }
)
}
view.onReportMatchClicked = {
getNavigator()?.push(DatingReportScreen(datingMatch))
}

loadDatingProfile()
}

//endregion

private fun loadDatingProfile() {
view.refreshing = true
matchRequest?.cancel()
matchRequest = ListRequest(
requestUrlPath = "dating/profiles/${datingMatch.profileId}",
parseItemFunction = DatingProfile.Companion::parse,
onSuccess = { item ->
view.refreshing = false
view.datingProfile = item as DatingProfile
},
onFailure = { message, resultCode ->
view.refreshing = false
when (resultCode) {
// A 403 leaves through the parent navigator once OK is pressed, while any other failure offers
// retry or going back on this screen's navigator.
403 -> {
view.alertHandler = DialogState.Factory.createOk(
title = StringResolver.resolve(getContext(), Strings.datingProfileForbiddenTitle),
text = StringResolver.resolve(getContext(), Strings.datingProfileForbiddenMessage),
onOKClicked = { getNavigator()?.getParentNavigator()?.goBack() }
)
} else -> {
view.alertHandler =
DialogState.Factory.createRetry(
onCancelClicked = { getNavigator()?.goBack() },
onRetryClicked = { loadDatingProfile() }
)
}
}
}
)
}

private fun loadMatch() {
view.loadingInOverlay = true
matchRequest?.cancel()
// Sends an HTTP DELETE with an empty JSON object as body; on success it leaves the screen first
// and then emits DatingDetailEvent on the EventBus.
matchRequest = VoidServerRequest(
method = { builder, body -> builder.delete(body as RequestBody) },
path = "dating/matches/${datingMatch.matchId}",
body = jsonObjectOf(),
onSuccess = {
view.loadingInOverlay = false
getNavigator()?.goBack()
EventBus.emit(DatingDetailEvent())
},
onFailure = { message, resultCode ->
view.loadingInOverlay = false
view.alertHandler = DialogState.Factory.createRetry(
onRetryClicked = { loadMatch() }
)
}
)
}
}
