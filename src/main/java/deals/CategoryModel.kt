/*
 * Wraps a PromoSection for one deals page, exposing its items and an item-selection callback.
 */
package deals

import content.featured.PromoItem
import content.featured.PromoSection

open class CategoryModel(var category: PromoSection) {

    // State
    val items get() = category.items

    // Callbacks
    var onSelected: (PromoItem) -> Unit = {}
}
