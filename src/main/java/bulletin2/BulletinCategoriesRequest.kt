/*
 * Fetches the bulletin categories list as a paged request, parsing each JSON item into a
 * BulletinCategory and casting callback arguments to typed values.
 */
package bulletin2

import app.banner.PagedListRequest

class BulletinCategoriesRequest(onSuccess: (offset: Int, items: List<BulletinCategory>) -> Unit, onFailure: (e: String, offset: Int?) -> Unit): PagedListRequest(-1, requestUrlPath = "bulletinCategories", parseItemFunction = { BulletinCategory(it) }, onSuccess = { offset, items -> onSuccess(offset as Int, items as List<BulletinCategory>) }, onFailure = { e, offset -> onFailure(e as String, offset as Int?) })
