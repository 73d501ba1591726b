/*
 * Tracks chosen quantities per product, matching products by id, and shares one tracker per app
 * part and shop variant.
 */
package shop

import androidx.compose.runtime.mutableStateListOf
import app.catalog.Product
import app.core.AppPart

class ShopItemTracker {

	val entries = mutableStateListOf<ShopItemEntry>()

	fun findEntry(shopItem: Product): ShopItemEntry? =
		entries.firstOrNull { it.item.id == shopItem.id }

	private fun findOrCreateEntry(shopItem: Product): ShopItemEntry =
		findEntry(shopItem) ?: ShopItemEntry(shopItem).also { entries.add(it) }

	fun update(shopItem: Product, quantity: Int, keep: Boolean = false) {
		// A quantity of zero or less drops the entry unless keep is true: update(p, 0) removes p,
		// while update(p, 0, true) keeps it at 0.
		if (quantity <= 0 && !keep) entries.removeIf { it.item.id == shopItem.id } else
			findOrCreateEntry(shopItem).quantity2 = quantity
	}

	companion object Factory {

		private val registry = mutableMapOf<String, ShopItemTracker>()

		fun forShopType(shopType: ShopVariant): ShopItemTracker {
			// The key combines app part and variant, so controllers for the same pair share one
			// tracker until clearRegistry.
			return registry.getOrPut("${AppPart.current}-$shopType") {
				ShopItemTracker()
			}
		}

		fun clearRegistry() {
			registry.clear()
		}
	}
}
