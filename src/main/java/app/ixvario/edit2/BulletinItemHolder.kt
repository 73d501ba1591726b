/*
 * Wraps a single Bulletin in a holder exposing it read-only.
 */
package app.ixvario.edit2

import bulletin2.Bulletin

class BulletinItemHolder(
    val bulletinItem: Bulletin
)
