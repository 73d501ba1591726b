package bulletin2

import app.ixvario.detail.BulletinDeleteEvent
import app.member.info.UserProfileScreen
import app.navigation.Navigator

object BulletinRouter {

    /**
     * User owners open a profile, ixvario owners a BulletinDeleteEvent. Other owners or a null
     * navigator do nothing.
     */
    fun navigate(owner: Bulletin.Owner, navigator: Navigator?) {

        if (owner is Bulletin.UserOwner) {
            navigator?.push(UserProfileScreen(owner.user.id))
        }
        else if (owner is Bulletin.IxvarioOwner) {
            navigator?.push(BulletinDeleteEvent(owner.ixvario))
        }
    }
}
