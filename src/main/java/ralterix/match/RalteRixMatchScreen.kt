package ralterix.match

import app.core.EventBus
import dating.tabs.GoToMatchesEvent
import nl.fentevex.base.screens.base.ActivityAwareScreen

class RalteRixMatchScreen(
    private val ralteRixMatch: RalteRixMatch
) : ActivityAwareScreen() {

    /**
     * Built on first use, so createView and setupListeners act on the same instance.
     */
    private val view by lazy {
        RalteRixMatchScreenView(
            activity = activity(),
            ralteRixMatchScreen = this,
            ralteRixMatch = ralteRixMatch
        )
    }

    override fun createView(): RalteRixMatchScreenView {
        return view
    }

    override fun setupListeners() {
        super.setupListeners()

        view.setOnBackButtonClicked {
            bulletinFeedbackEvent()?.navigator()?.navigateBack()
        }

        view.setOnGoToMatchesButtonClicked {
            // A null event or navigator skips navigation; GoToMatchesEvent is still emitted.
            bulletinFeedbackEvent()?.navigator()?.navigateBack()

            EventBus.emit(GoToMatchesEvent())
        }
    }
}
