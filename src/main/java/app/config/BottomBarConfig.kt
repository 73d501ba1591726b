/*
 * Holds the ordered list of bottom-bar items, built either from a JSON array through
 * BottomBarItem.fromJson or from a fixed default of Dashboard, Profile and More.
 */
package app.config

import app.config.BottomBarItem.ItemType
import app.util.mapObjectList
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import org.json.JSONArray

class BottomBarConfig(
    val items: ImmutableList<BottomBarItem> = getDefaultItems(),
) {
    companion object {
        private val defaultItems: ImmutableList<BottomBarItem> = persistentListOf(
            ItemType.Dashboard,
            ItemType.Profile,
            ItemType.More,
        )
            .map { type -> BottomBarItem(null, type) }
            .toPersistentList()

        fun getDefaultItems() = defaultItems

        fun fromJson(jsonArray: JSONArray): BottomBarConfig {
            // An empty converted list falls back to the defaults, and a longer one keeps only its
            // first five entries; seven parsed items leave the first five.
            val items =
                jsonArray
                    .mapObjectList(convert = BottomBarItem::fromJson)
                    .takeIf { it.isNotEmpty() }
                    ?.take(5)
                    ?.toPersistentList()

            return BottomBarConfig(
                items = items ?: getDefaultItems(),
            )
        }
    }
}
