/*
 * Sealed base that pairs an EditIxvarioItemUser with an Ixvario as read-only properties.
 */
package app.ixvario.edit2

import ixvario.Ixvario
import app.almanac.EditIxvarioItemUser

sealed class EditIxvarioItemBase(
    val editIxvarioItemUser: EditIxvarioItemUser,
    val ixvarioItem: Ixvario
)
