/*
 * Tracks which app part is active, and calls one optional listener after each change made through
 * setPartAndNotify.
 */
package app.core

enum class AppPart {
    MAIN, LUSTRUM;

    companion object {
        var current = MAIN
            private set

        var partChangedListener: (() -> Unit)? = null
        fun setPartAndNotify(value: AppPart) {
            current = value
            partChangedListener?.invoke()
        }
    }
}
