/*
 * Thin wrappers that read strings, colours and fonts from a Context's resources, each passing
 * straight to the matching Context, ContextCompat or ResourcesCompat call; none keeps state or
 * needs a call order.
 */
package app.util.android

import android.content.Context
import androidx.core.content.ContextCompat

/** Looks up the app's resources by id. */
object StringResolver {
    fun getString(context: Context, id: Int): String = context.getString(id)

    /**
     * The args fill the string's format placeholders in order, as Context.getString with format
     * arguments does.
     */
    fun getString(context: Context, id: Int, vararg args: Any?): String = context.getString(id, *args)

    fun resolve(context: Context, stringResource: Int): String = context.getString(stringResource)

    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    fun loadFont(context: Context, id: Int): android.graphics.Typeface? = androidx.core.content.res.ResourcesCompat.getFont(context, id)
}

fun Context.resolveString(id: Int): String = getString(id)

@JvmName("resolveStringOf")
fun resolveString(context: Context, id: Int): String = context.getString(id)
