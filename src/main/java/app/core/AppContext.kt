/*
 * Holds a process-wide Context; reading it before it is set throws.
 */
package app.core

import android.content.Context

object AppContext {
    lateinit var context: Context
}
