/*
 * Drives the current user's profile screen. It loads the profile with a self request and builds
 * its view lazily through a replaceable factory. It wires the view's callbacks to navigation,
 * dialogs and requests. Loads go through reloadUser, which hands the result to onUserLoaded or
 * showLoadError, while onStart binds the button callbacks each time the screen starts. The account
 * request started from the confirm dialog lives in one field, so a repeat or onDestroy can cancel
 * it.
 */
package app.personal

import android.content.Context
import app.banner.BaseRequest
import app.banner.UserRequest
import app.content.MemberProfile
import app.core.DialogState
import app.member.info.UserProfileScreen
import app.resources.Strings
import app.util.android.StringResolver
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import personal.groups.PersonalGroupEditScreen

/**
 * Profile screen of the current user
 */
open class ProfileScreen : UserProfileScreen(
	userId = "me",
) {
	/**
	 * Holds only the latest account request, so a repeated call or onDestroy can cancel it.
	 */
	private var job: BaseRequest? = null

	/**
	 * Cancels any pending load first so only the latest load stays active, and marks the screen as
	 * refreshing before the new request starts.
	 */
	override fun reloadUser() {
		userRequest?.cancel()
		screen.refreshing = true
		userRequest = userLoader(::onUserLoaded, ::showLoadError)
	}

	/**
	 * Built on first access, with this screen passed as the view's lifecycle owner.
	 */
	override val screen by lazy { factory(context, this) }



	/**
	 * Keeps the loading overlay up until the request ends. Success resets the session through the
	 * main activity. Failure shows a retry dialog that re-enters this method, which cancels the
	 * previous job before starting a new one.
	 */
	private fun deleteAccount() {
		screen.loadingOverlay = true
		job?.cancel()
		job = CurrentUserRequest(
			onSuccess = {
				screen.loadingOverlay = false
				getMainActivity()?.apply {
					setupSession()
				}
			},
			onFailure = {
				screen.loadingOverlay = false
				screen.alertHandler = DialogState.createRetry(
					onRetryClicked = { deleteAccount() }
				)
			}
		)
	}


	override fun createView() = screen


	override fun onUserLoaded(user: MemberProfile) {
		super.onUserLoaded(user)

		// Rebinds the button with the freshly loaded user, since onStart binds it only when
		// currentUser is already set.
		screen.onEditPersonalGroupsButtonClicked = {
			navigator?.push(PersonalGroupEditScreen.factory(user))
		}
	}


	override fun onStart() {
		super.onStart()

		screen.apply {
			onBackButtonClicked = {
				navigator?.goBack()
			}
			// The comparison with false hides the button both at the navigator root and when there
			// is no navigator, because null == false is false.
			showBackButton = navigator?.isRoot == false

			onSearchActionClicked = {
				openSearchScreen()
			}
			onManagerActionClicked = {
				openPushItemCreateScreen()
			}
			onLogoutButtonClicked = {
				val dialog = DialogState().apply {
					title = StringResolver.getString(this@ProfileScreen.context, Strings.logoutTitle)
					text = StringResolver.getString(this@ProfileScreen.context, Strings.logoutMessage)
					setConfirmButton(
						title = StringResolver.getString(this@ProfileScreen.context, Strings.logoutConfirm),
					) {
						getMainActivity()?.setupSession()
					}
					setCancelButton(StringResolver.getString(this@ProfileScreen.context, Strings.logoutCancel))
				}
				alertHandler = dialog
			}
			onDeleteAccountButtonClicked = {
				val dialog = DialogState().apply {
					title = StringResolver.getString(this@ProfileScreen.context, Strings.deleteAccountTitle)
					text = StringResolver.getString(this@ProfileScreen.context, Strings.deleteAccountMessage)
					setConfirmButton(
						title = StringResolver.getString(this@ProfileScreen.context, Strings.deleteAccountConfirm),
					) {
						deleteAccount()
					}
					setCancelButton(StringResolver.getString(this@ProfileScreen.context, Strings.deleteAccountCancel))
				}
				alertHandler = dialog
			}
			onTopSectionOptionClicked = { option ->
				TopSectionHandler.instance.onOptionClicked(this@ProfileScreen, option)
			}
			onEditPersonalDataButtonClicked = {
				navigator?.push(
					ProfileEditScreen.factory(
						currentUser,
						{
							reloadUser()
						},
					)
				)
			}

			onNotificationsActionClicked = { openNotificationsScreen() }

			onUserClicked = { user ->
				navigator?.push(UserProfileScreen(user.id))
			}

			currentUser?.let { user ->
				onEditPersonalGroupsButtonClicked = {
					navigator?.push(PersonalGroupEditScreen.factory(user))
				}
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops a pending account request once the screen is left for good.
		job?.cancel()
	}

	companion object {
		/**
		 * Wraps a self UserRequest and returns it, so reloadUser can keep the request and cancel
		 * it later.
		 */
		private var userLoader = { onSuccess: (MemberProfile) -> Unit, onFailure: (String, Int?) -> Unit ->
			UserRequest(
				isSelf = true,
				onSuccess = { onSuccess(it) },
				onFailure = { error, code -> onFailure(error, code) }
			)
		}

		/**
		 * Factory used to create the screen view
		 */
		var factory: (Context, ProfileScreen) -> ProfileScreenView = { context: Context, profileScreen: ProfileScreen ->
			ProfileScreenView(
				context = context,
				lifecycleOwner = profileScreen
			)
		}
			private set
	}
}
