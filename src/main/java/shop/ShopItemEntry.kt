/*
 * Pairs a product with an observable quantity that ShopItemTracker creates, updates and removes.
 */
package shop

import androidx.compose.runtime.mutableStateOf
import app.catalog.Product

class ShopItemEntry(val item: Product) {

	private val quantity = mutableStateOf(0)

	var quantity2: Int
		get() = quantity.value
		set(value) {
			quantity.value = value
		}
}
