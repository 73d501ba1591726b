/*
 * Holds one category page's state in Compose snapshot state, so composables that read it recompose
 * when it changes. ShopScreenController fills itemRows, assigns onItemClick, toggles isRefreshing
 * and clears host on detach.
 */
package shop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.catalog.Category
import app.catalog.Product
import app.compose.ViewModelHost

open class ShopCategoryViewModel(var category: Category) : ViewModelHost<Product>() {

	private val selectedState = mutableStateOf(false)
	private val visibleItems = mutableStateListOf<Product>()
	val itemRows = mutableStateListOf<ShopItemRow>()
	/**
	 * No-op until the controller assigns it to push the item detail screen.
	 */
	var onItemClick: (Product) -> Unit = { }

	override fun loadedItems(): SnapshotStateList<Product> = visibleItems

	var isSelected: Boolean
		get() = selectedState.value
		set(value) { selectedState.value = value }

	/**
	 * Shows the page's pull-to-refresh indicator.
	 */
	var isRefreshing by mutableStateOf(false)
	var host: ShopScreenView? = null
}
