/*
 * Subtype of the sealed base that passes both arguments straight to it and adds nothing else.
 */
package app.ixvario.edit2

import ixvario.Ixvario
import app.almanac.EditIxvarioItemUser

class EditIxvarioItemUserThree(
    editIxvarioItemUser: EditIxvarioItemUser,
    ixvarioItem: Ixvario
) : EditIxvarioItemBase(editIxvarioItemUser, ixvarioItem)
