package membercard2

import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreen

class MemberCardSettingsScreen : TextPageScreen("users/me/cardRegistrationSettings", true) {

    init {
        visibility2 = ActivityAwareScreen.VisibilityState.GONE
    }

    override fun createView() = MemberCardAddTermsView(context, this)

    override fun onShow() {
        super.onShow()

        (view as? MemberCardAddTermsView)?.apply {
            // Accepting the terms navigates back where possible. The handler is re-set on every
            // show.
            onAcceptButtonClicked = { navigator?.navigate(NavigationRequest(backWhenPossible = true)) }
        }
    }

}
