/*
 * Sets an AlertDialog builder's positive or negative button, wrapping a Kotlin lambda as an
 * OnClickListener; a null lambda gives a button with no listener.
 */
package app.util.android

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

fun AlertDialog.Builder.positiveButton(textId: Int, listener: ((DialogInterface, Int) -> Unit)? = null) {
    this.setPositiveButton(textId, listener?.let { p ->
        DialogInterface.OnClickListener { dialog, which -> p(dialog, which) }
    })
}

/**
 * Unlike positiveButton, the listener has no default, so callers must pass one or null.
 */
fun AlertDialog.Builder.negativeButton(textId: Int, listener: ((DialogInterface, Int) -> Unit)?) {
    this.setNegativeButton(textId, listener?.let { p ->
        DialogInterface.OnClickListener { dialog, which -> p(dialog, which) }
    })
}
