/*
 * Holds a bulletin category's id, title and unread count, built either from a JSON object or by
 * copying another category with a new unread count.
 */
package bulletin2

import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import org.json.JSONObject
import picker.GenderOption

class BulletinCategory: GenderOption {
    override val id: String
    override val title: String
    val unreadCount: Int

    constructor(jsonObject: JSONObject) {
        id = jsonObject.getRequiredString("id")
        title = jsonObject.getRequiredString("title")
        unreadCount = jsonObject.getRequiredInt("unread", 0)
    }

    /**
     * Keeps the id, so the copy still matches the original wherever categories are compared by id.
     */
    constructor(bulletinCategory: BulletinCategory, unreadCount: Int) {
        id = bulletinCategory.id
        title = bulletinCategory.title
        this.unreadCount = unreadCount
    }
}
