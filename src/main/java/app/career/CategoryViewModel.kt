package app.career

import app.model.ParsedCategory
import app.model.ParsedItem

/**
 * items reads through category, so reassigning category also changes items.
 */
open class CategoryViewModel(var category: ParsedCategory) {
    val items
        get() = category.items

    var onItemClicked: (ParsedItem) -> Unit = {}
}
