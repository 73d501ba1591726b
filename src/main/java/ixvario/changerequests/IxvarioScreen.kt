/*
 * Hosts the change request list: it creates the presenter and view lazily, wires navigation and
 * event listening on create, loads on attach, clears dialogs on detach and cancels work on
 * destroy.
 */
package ixvario.changerequests

import app.ixvario.detail.BulletinDeleteEvent
import app.member.info.UserProfileScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen

class IxvarioScreen : ActivityAwareScreen() {
    private val presenter: IxvarioListPresenter by lazy { IxvarioListPresenter() }

    private val view: IxvarioItemUserChangeRequestsScreenView by lazy {
        IxvarioItemUserChangeRequestsScreenView(activity, this, presenter)
    }


    override fun onAttach() {
        super.onAttach()

        // The reset listener is registered before loadIfNeeded, so the first attach loads and
        // later attaches load only after a reset.
        presenter.scheduleInitialLoad()
        presenter.loadIfNeeded()
    }

    override fun onDetach() {
        super.onDetach()

        // Drops the alert handler and dismisses any open dialog when the screen detaches.
        view.alertHandler = null
        presenter.dismissDialog()
    }

    override fun createView(): IxvarioItemUserChangeRequestsScreenView {
        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.cancelPending()
    }

    override fun onCreate() {
        super.onCreate()

        view.onBackButtonClicked = {
            navigator?.goBack()
        }

        presenter.userSummaryHandler = { userSummary ->
            navigator?.push(UserProfileScreen(userSummary))
        }

        presenter.ixvarioItemHandler = { ixvarioItem ->
            navigator?.push(BulletinDeleteEvent(ixvarioItem))
        }

        presenter.startListening()
    }
}
