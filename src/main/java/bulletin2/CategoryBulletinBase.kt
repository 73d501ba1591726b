/*
 * Bulletin screen base that also holds a replaceable category.
 */
package bulletin2

open class CategoryBulletinBase(var category: BulletinCategory) : BulletinScreenBase()
