package bulletin2

import app.banner.PagedListRequest

/**
 * Loads categories from "bulletinCategories", parsing each item into a BulletinCategory.
 */
class BulletinCategoriesRequest(onSuccess: (offset: Int, items: List<BulletinCategory>) -> Unit, onFailure: (e: String, offset: Int?) -> Unit): PagedListRequest(-1, path = "bulletinCategories", parser = { BulletinCategory(it) }, onSuccess = onSuccess, onFailure = onFailure)
