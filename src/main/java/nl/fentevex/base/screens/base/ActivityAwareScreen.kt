/*
 * Extends BaseScreen with a visibility flag that callers read and set, a typed lookup of the host
 * activity, and keyboard hiding on detach.
 */
package nl.fentevex.base.screens.base

import nl.fentevex.base.FentevexMainActivity
import app.util.android.hideKeyboard

abstract class ActivityAwareScreen : BaseScreen() {
    private var visibility = VisibilityState.NOT_SET

    override fun onDetach() {
        super.onDetach()
        activity?.hideKeyboard()
    }

    /**
     * Returns null when no activity is attached or the attached one is another type.
     */
    fun getMainActivity(): FentevexMainActivity? {
        val activity = activity
        if (activity is FentevexMainActivity) {
            return activity
        }

        return null
    }

    fun getVisibility(): VisibilityState {
        return visibility
    }

    fun setVisibility2(visibility: VisibilityState) {
        this.visibility = visibility
    }

    enum class VisibilityState {
        NOT_SET, VISIBLE, GONE
    }
}
