/*
 * Subtype of the sealed base that forwards both constructor arguments unchanged and adds no
 * members.
 */
package app.ixvario.edit2

import ixvario.Ixvario
import app.almanac.EditIxvarioItemUser

class EditIxvarioItemUserOne(
    editIxvarioItemUser: EditIxvarioItemUser,
    ixvarioItem: Ixvario
) : EditIxvarioItemBase(editIxvarioItemUser, ixvarioItem)
