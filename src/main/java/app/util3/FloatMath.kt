/*
 * Folds any number of floats into their maximum or minimum, starting from the first argument.
 */
package app.util3

internal object FloatMath {
    fun max(a: Float, vararg other: Float): Float {
        var result = a
        other.forEach {
            // One argument returns it unchanged.
            result = maxOf(result, it)
        }
        return result
    }

    fun min(a: Float, vararg other: Float): Float {
        var result = a
        other.forEach {
            result = minOf(result, it)
        }
        return result
    }
}
