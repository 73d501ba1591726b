/*
 * Sealed base for content nodes; subclasses must provide createCopy.
 */
package app.frame

import vb.d2_2
import vb.q0_2

internal sealed class ContentNode : d2_2(), q0_2 {
    abstract fun createCopy(): ContentNode
}
