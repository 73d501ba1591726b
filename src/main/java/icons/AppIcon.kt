package icons

import app.resources.IconIds

/** Icons of the top-bar buttons, by role. */
object AppIcon {
    val notifications = IconIds.notifications
}
