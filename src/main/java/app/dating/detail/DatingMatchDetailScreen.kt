package app.dating.detail

import app.banner.BaseRequest
import app.banner.ListRequest
import app.banner.VoidServerRequest
import app.core.DialogState
import app.core.EventBus
import app.dating.profile.DatingProfile
import app.imagezoom.ImageViewerScreen
import app.member.info.UserProfileScreen
import app.res.Strings
import app.util.android.StringResolver
import app.util.android.jsonObjectOf
import dating.DatingMatch
import dating.report.DatingReportScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen

class DatingMatchDetailScreen(
private val datingMatch: DatingMatch
) : ActivityAwareScreen() {

override val view by lazy {
DatingMatchDetailScreenView(
getContext(),
this
)
}

init { visibility = VisibilityState.GONE }

private var matchRequest: BaseRequest? = null

//region lifecycle


override fun onStart() {
super.onStart()

view.onBackButtonClicked = {
getNavigator()?.goBack()
}

view.onRefreshProfile = ::loadDatingProfile
// With no loaded profile, the viewer opens with an empty media list.
view.onDatingProfileImageClicked = { uri ->
getNavigator()?.push(ImageViewerScreen(
mediaUris = view.datingProfile?.mediaUrls
?: emptyList(), selectedUri = uri)
)
}
view.onGoToUserProfile = {
getNavigator()?.push(UserProfileScreen(datingMatch.userId))
}

// The match is deleted only after the user confirms the dialog.
view.onDeleteMatchClicked = {
view.alertHandler = DialogState.Factory.createConfirmCancel(
message = StringResolver.resolve(getContext(), Strings.deleteMatchMessage),
confirmTitle = StringResolver.resolve(getContext(), Strings.deleteMatchConfirm),
cancelTitle = StringResolver.resolve(getContext(), Strings.deleteMatchCancel),
onConfirm = { loadMatch() }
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
// Profile and delete requests share matchRequest, so starting either one cancels whichever is
// still in flight.
matchRequest?.cancel()
matchRequest = ListRequest(
endPoint = "dating/profiles/${datingMatch.profileId}",
parseItem = DatingProfile.Companion::fromJSON,
onSuccess = { item ->
view.refreshing = false
view.datingProfile = item
},
onError = { message, resultCode ->
view.refreshing = false
when (resultCode) {
// On 403 the dialog's OK leaves through the parent navigator instead of only popping this screen.
403 -> {
view.alertHandler = DialogState.Factory.createOk(
title = StringResolver.resolve(getContext(), Strings.datingProfileForbiddenTitle),
message = StringResolver.resolve(getContext(), Strings.datingProfileForbiddenMessage),
onOk = { getNavigator()?.getParentNavigator()?.goBack() }
)
} else -> {
// Any other failure offers a retry of the same load; cancelling pops this screen.
view.alertHandler =
DialogState.Factory.createRetry(
onCancel = { getNavigator()?.goBack() },
onRetry = { loadDatingProfile() }
)
}
}
}
)
}

/**
 * Despite its name, this sends a DELETE for the match; on success it pops the screen and emits
 * BulletinFeedbackEvent.
 */
private fun loadMatch() {
view.loadingInOverlay = true
matchRequest?.cancel()
matchRequest = VoidServerRequest(
method = { delete(it) },
endPoint = "dating/matches/${datingMatch.matchId}",
parseData = jsonObjectOf(),
onSuccess = {
view.loadingInOverlay = false
getNavigator()?.goBack()
EventBus.emit(BulletinFeedbackEvent())
},
onError = { message, resultCode ->
view.loadingInOverlay = false
view.alertHandler = DialogState.Factory.createRetry(
onRetry = { loadMatch() }
)
}
)
}
}
