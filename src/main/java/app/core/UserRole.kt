package app.core

enum class UserRole {

    ALUMNUS,
    MEMBER;

    companion object {

        /**
         * Every assignment notifies, even when the value is unchanged.
         */
        var currentRole = MEMBER
            set(value) {
                field = value
                onChangedListener?.invoke()
            }

        /**
         * Only one listener is kept. Setting a new one replaces the old one.
         */
        var onChangedListener: (() -> Unit)? = null

        /** The role the app's theme follows when none is given. */
        fun default() = currentRole
    }
}
