/*
 * Wraps a replaceable category, exposing its items and an item-click callback.
 */
package app.career

open class CategoryViewModel(var category: CareerCategory) {
    val items
        get() = category.items

    var onItemClicked: (CareerItem) -> Unit = {}
}
