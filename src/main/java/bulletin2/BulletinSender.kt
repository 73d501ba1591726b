/*
 * Describes who a bulletin is posted as. A sender built from a member has no id, and both
 * factories put the image url into description.
 */
package bulletin2

import ixvario.Ixvario
import app.content.Member

class BulletinSender(val id: String?, val title: String, val subtitle: String?, val description: String?) {

    companion object {
        fun fromItem(item: Ixvario): BulletinSender = BulletinSender(item.id, item.title, item.subtitle, item.imageUrl)
        fun fromUser(user: Member): BulletinSender = BulletinSender(null, user.fullName, user.subtitle, user.imageUrl)
    }
}
