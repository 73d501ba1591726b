package app.util

import app.navigation.Navigator
import nl.fentevex.base.FentevexMainActivity

/** Leaves whatever is open and goes back to the app's start screen (the main screen when logged in). */
fun Navigator.openMainScreen() {
    (activity as? FentevexMainActivity)?.openStartScreen()
}
