package personal.groups

import ixvario.changerequests.ChangeRequestsPresenter
import app.ixvario.detail.IxvarioItemScreen
import app.content.MemberProfile
import app.groups.edit.GroupEditPresenter
import app.member.info.UserProfileScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * PersonalGroupEditScreen for editing a personal group, with tabs for the edit page and the change requests.
 */
open class PersonalGroupEditScreen protected constructor(private var user: MemberProfile) : ActivityAwareScreen() {

    /** The presenter of the edit page */
    private val groupEditPresenter by lazy { GroupEditPresenter(activity, user) }

    /** The presenter of the change requests tab */
    private val changeRequestsPresenter by lazy { ChangeRequestsPresenter() }

    /** The view of this screen (created lazily) */
    private val screenView by lazy {
        // Built on the first access, either from view or from onStart.
        PersonalGroupEditScreenView(context, this, groupEditPresenter, changeRequestsPresenter)
    }

    init {
        setBottomBarVisibility(ActivityAwareScreen.Visibility.GONE)
    }

    override fun onStart() {
        super.onStart()

        screenView.onBackButtonClicked = {
            navigator?.pop()
        }

        // Reload the content of the tab that became visible
        screenView.onPageChanged = { page ->
            if (page == screenView.editPageTabIndex) {
                groupEditPresenter.load()
            } else if (page == screenView.changeRequestsTabIndex) {
                changeRequestsPresenter.onTabSelected()
            }
        }

        groupEditPresenter.onOpenScreen = {
            navigator?.push(it)
        }
        groupEditPresenter.onClose = {
            navigator?.pop()
        }
        // This runs on every start, so a load cancelled in onStop is issued again when the screen
        // starts.
        groupEditPresenter.load()

        changeRequestsPresenter.onLoadMore = {
            if (changeRequestsPresenter.hasMorePages()) {
                // Load-more does nothing once hasMorePages() is false.
                changeRequestsPresenter.loadNextPage(true)
            }
        }
        changeRequestsPresenter.onRefresh = {
            changeRequestsPresenter.refresh()
        }
        changeRequestsPresenter.onUserSelected = { userSummary ->
            navigator?.push(UserProfileScreen(userSummary))
        }
        changeRequestsPresenter.onIxvarioItemSelected = { ixvarioItem ->
            navigator?.push(IxvarioItemScreen(ixvarioItem))
        }
        // All callbacks are assigned before start() and refresh(), so they are already set when
        // the first results arrive.
        changeRequestsPresenter.start()
        changeRequestsPresenter.refresh()
    }

    override fun onStop() {
        super.onStop()

        // Cancel the requests that are still running
        groupEditPresenter.loadRequest?.cancel()
        groupEditPresenter.saveRequest?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter's listener is cleared so it keeps no reference after destroy.
        groupEditPresenter.listener = null
    }

    override val view: PersonalGroupEditScreenView
        get() = screenView

    companion object {
        /**
         * The constructor is protected and the setter private, so outside code can create this
         * screen only through this factory.
         */
        var factory: (MemberProfile) -> PersonalGroupEditScreen = { PersonalGroupEditScreen(it) }
            private set
    }
}
