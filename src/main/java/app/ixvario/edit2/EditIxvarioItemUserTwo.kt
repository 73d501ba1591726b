/*
 * Sealed-base subtype whose constructor forwards both values unchanged and declares no members of
 * its own.
 */
package app.ixvario.edit2

import ixvario.Ixvario
import app.almanac.EditIxvarioItemUser

class EditIxvarioItemUserTwo(
    editIxvarioItemUser: EditIxvarioItemUser,
    ixvarioItem: Ixvario
) : EditIxvarioItemBase(editIxvarioItemUser, ixvarioItem)
