package dating2

import dating.tabs.DatingTabsScreen
import app.resources.Strings
import app.util.android.resolveString
import app.dating.profile.DatingProfile

class ProfileEditScreen(
    datingProfile: DatingProfile
) : DatingProfileBaseScreen(datingProfile) {

    /**
     * Implementations
     */

    override fun publishProfile(datingProfile: DatingProfile) {
        // Unlike the base version, this neither goes back nor emits ProfileSavedEvent; it replaces
        // this screen with the tabs screen for the saved profile, as the loader does.
        navigator?.replace(DatingTabsScreen(datingProfile, null))
    }

    /**
     * Life cycle methods
     */

    override fun onCreate() {
        super.onCreate()
        // Set after super.onCreate() so these labels replace whatever the base binding set.
        formView.screenTitle =
            context.resolveString(Strings.SCREEN_TITLE)
        formView.submitButtonLabel =
            context.resolveString(Strings.SUBMIT_LABEL)
    }

}
