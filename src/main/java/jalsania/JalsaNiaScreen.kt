/*
 * Shows a splash for one second after start, then passes the activity to
 * LustrumNavigator.onSplashFinished. screenViewMaker builds the view lazily once, and createView
 * returns that same instance.
 */
package jalsania

import app.lustrum.LustrumNavigator
import nl.fentevex.base.screens.base.BaseScreen
import nl.fentevex.base.screens.base.ContainerView
import nl.fentevex.base.screens.base.ActivityAwareScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JalsaNiaScreen(screenViewMaker: (screen: BaseScreen) -> ContainerView = { it -> JalsaNiaView(it.getContext(), it) }) :
	ActivityAwareScreen() {
		private val screen by lazy { screenViewMaker(this) as ContainerView }
		private var splashJob: Job? = null
		private var splashFinished = false

	override fun createView(): ContainerView {
		return screen
	}

	override fun onStart() {
		super.onStart()
		// Once the splash has finished, or while a timer is still active, a repeated start
		// launches nothing.
		if (splashFinished || splashJob?.isActive == true) return
		splashJob = GlobalScope.launch(Dispatchers.Main) {
			delay(1000)
			splashFinished = true
			LustrumNavigator.onSplashFinished(getActivity())
		}
	}

	override fun onStop() {
		// Cancelling on stop drops the pending navigation; because splashFinished stays false, the
		// next onStart waits a fresh second.
		splashJob?.cancel()
		splashJob = null
		super.onStop()
	}
}
