/*
 * Describes one row of a category page, as built by applyCategories.
 */
package shop

import app.catalog.Product
import app.catalog.ProductGroup

class ShopItemRow(
	val group: ProductGroup?,
	val shopItem: Product,
	val isFirst: Boolean,
	val isLast: Boolean
)
