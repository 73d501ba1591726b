/*
 * Shows one RalteRixMatch. createView returns the lazily built view, and onCreate wires that
 * view's two button callbacks to navigation. The go-to-matches path first leaves this screen, then
 * emits GoToMatchesEvent on the EventBus.
 */
package ralterix.match

import app.core.EventBus
import dating.tabs.GoToMatchesEvent
import nl.fentevex.base.screens.base.ActivityAwareScreen

class RalteRixMatchScreen(
    private val ralteRixMatch: RalteRixMatch
) : ActivityAwareScreen() {

    /**
     * Built on first access, so createView and onCreate always share this one instance, whichever
     * runs first.
     */
    private val view by lazy {
        RalteRixMatchScreenView(
            context = context,
            lifecycleOwner = this,
            ralteRixMatch = ralteRixMatch
        )
    }

    override fun createView(): RalteRixMatchScreenView {
        return view
    }

    override fun onCreate() {
        super.onCreate()

        view.onBackButtonClicked = {
            navigator?.goBack()
        }

        // With a null navigator, the event is still emitted.
        view.onGoToMatchesButtonClicked = {
            navigator?.goBack()

            EventBus.emit(GoToMatchesEvent())
        }
    }
}
