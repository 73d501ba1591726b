package membercard2

import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreen

class MemberCardSettingsScreen : TextPageScreen("users/me/cardRegistrationSettings", true) {

    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    override fun createContentView() = MemberCardAddTermsScreenView(context, this)

    override fun onShow() {
        super.onShow()

        (view as? MemberCardAddTermsScreenView)?.apply {
            // Accepting the terms opens the card form in their place. The handler is re-set on every
            // show.
            onAcceptButtonClicked = { navigator?.replace(MemberCardAddScreen(true)) }
        }
    }

}
