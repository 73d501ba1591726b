package app.lustrum

import android.app.Activity
import app.navigation.MainScreen
import nl.fentevex.base.FentevexMainActivity

/** Moves on from the part's splash (JalsaNiaScreen) to the main screen of the part now current. */
object LustrumNavigator {
    fun onSplashFinished(activity: Activity?) {
        (activity as? FentevexMainActivity)?.getScreenStack()?.replaceStack(listOf(MainScreen()))
    }
}
