/*
 * Holds one Bulletin as a read-only property and has no behaviour.
 */
package app.ixvario.edit2

import bulletin2.Bulletin

class BulletinItemViewHolder(
    val bulletinItem: Bulletin
)
