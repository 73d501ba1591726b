package app.navigation

/**
 * Joins the activity's root [Navigator] to the activity: attach hands it the activity, setup shows
 * the root screen, start tells the current screen once its window is laid out, detach closes the stack.
 */
object NavigatorLifecycle {
    fun attach(navigator: Navigator, activity: android.app.Activity) = navigator.attachActivity(activity)

    fun setup(navigator: Navigator) = navigator.showCurrent()

    fun start(navigator: Navigator) {
        navigator.view.post { navigator.current?.onWindowReady() }
    }

    fun detach(navigator: Navigator) = navigator.onDestroy()
}
