package personal.groups

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.almanac.select.GroupsPresenter
import app.ixvario.detail.BulletinDeleteEvent
import app.content.MemberProfile
import nl.fentevex.ixvario.IxvarioChangesScreen
import app.member.info.UserProfileScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * PersonalGroupEditScreen for editing a personal group, with tabs for the edit page and the change requests.
 */
open class PersonalGroupEditScreen protected constructor(private var user: MemberProfile) : ActivityAwareScreen() {

    /** The presenter of the edit page */
    private val groupEditPresenter by lazy { GroupsPresenter(activity as AppCompatActivity, user) }

    /** The presenter of the change requests tab */
    private val changeRequestsPresenter by lazy { IxvarioChangesScreen() }

    /** The view of this screen (created lazily) */
    private val screenView by lazy {
        // Built on the first access, either from view or from onStart.
        PersonalGroupEditScreenView(context, this, groupEditPresenter, changeRequestsPresenter)
    }

    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    override fun onStart() {
        super.onStart()

        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }

        // Reload the content of the tab that became visible
        screenView.onPageChanged = { page ->
            if (page == screenView.editPageTabIndex) {
                groupEditPresenter.ensureLoaded()
            } else if (page == screenView.changeRequestsTabIndex) {
                changeRequestsPresenter.retry()
            }
        }

        groupEditPresenter.onSubmit = {
            navigator?.push(it)
        }
        groupEditPresenter.onClose = {
            navigator?.goBack()
        }
        // This runs on every start, so a load cancelled in onStop is issued again when the screen
        // starts.
        groupEditPresenter.ensureLoaded()

        changeRequestsPresenter.setOnLoadMore {
            if (changeRequestsPresenter.canLoadMore()) {
                // Load-more does nothing once hasMorePages() is false.
                changeRequestsPresenter.getItems(false)
            }
        }
        changeRequestsPresenter.setOnRefresh {
            changeRequestsPresenter.getItems(true)
        }
        changeRequestsPresenter.userSummaryHandler = { userSummary ->
            navigator?.push(UserProfileScreen(userSummary))
        }
        changeRequestsPresenter.ixvarioItemHandler = { ixvarioItem ->
            navigator?.push(BulletinDeleteEvent(ixvarioItem))
        }
        // All callbacks are assigned before start() and refresh(), so they are already set when
        // the first results arrive.
        changeRequestsPresenter.startListening()
        changeRequestsPresenter.getItems(true)
    }

    override fun onStop() {
        super.onStop()

        // Cancel the requests that are still running
        groupEditPresenter.dialog?.cancel()
        groupEditPresenter.request?.cancel()
        // Stops the change-request collection that onStart starts again.
        changeRequestsPresenter.cancelPending()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter's listener is cleared so it keeps no reference after destroy.
        groupEditPresenter.onSubmit = {}
    }

    override fun createView(): View = screenView

    companion object {
        /**
         * The constructor is protected and the setter private, so outside code can create this
         * screen only through this factory.
         */
        var factory: (MemberProfile) -> PersonalGroupEditScreen = { PersonalGroupEditScreen(it) }
            private set
    }
}
