/*
 * Holds one IxvarioItemUserChangeRequest as a read-only property and has no behaviour.
 */
package app.ixvario.edit2

import app.content.IxvarioItemUserChangeRequest

class IxvarioItemUserChangeHolder(
    val ixvarioItemUserChangeRequest: IxvarioItemUserChangeRequest
)
