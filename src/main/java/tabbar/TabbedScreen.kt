/*
 * Hosts several tab navigators under one bottom bar, shows the selected tab's view in the bar's
 * container, and forwards lifecycle, back, activity-result, permission and save-state calls to
 * that tab. onCreate calls initBottomBar, which wraps each tab from createScreens in a
 * TabItemScreen and selects the first one. Later selections, from bar clicks or selectIndex, go
 * through showScreen. The started and resumed flags record this screen's own state, so a newly
 * shown tab is brought up to match it. Bar visibility lives in companion state that TabItemScreen
 * writes.
 */
package tabbar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.navigation.Navigator
import nl.fentevex.base.screens.base.ActivityAwareScreen

abstract class TabbedScreen: ActivityAwareScreen() {

    companion object {
        /**
         * A single Compose state held in the companion, so every TabbedScreen instance shares it;
         * bottomBarVisible reads and writes its value.
         */
        private val bottomBarVisibleState: MutableState<Boolean> = mutableStateOf(true)

        var bottomBarVisible: Boolean
            get() = bottomBarVisibleState.value
            set(value) {
                bottomBarVisibleState.value = value
            }
    }

    private var selectedScreen: Navigator? = null
    /**
     * The view is built on first use, by whichever of createView, initBottomBar or showScreen
     * touches it first.
     */
    private val bottomBar by lazy { createBottomBarView() }
    override fun createView(): View = bottomBar

    /**
     * The view that holds the selected tab's navigator above the bottom bar.
     */
    protected open fun createBottomBarView(): TabBarContainerView = BaseTabBarScreenView(activity, this)

    private var screens: List<Navigator> = listOf()

    // Whether this screen is started or resumed; a newly selected tab is brought to the same state.
    private var started = false
    private var resumed = false

    abstract fun createScreens(): List<BaseTabBarTab>

    fun selectIndex(idx: Int) {
        screens.getOrNull(idx)?.let {
            showScreen(it)
        }
    }

    private fun showScreen(screen: Navigator) {
        if (selectedScreen === screen) {
            // Reselecting the current tab pops it back to its first screen, so a stack of [A, B,
            // C] becomes [A]. A tab already at its root is left as it is.
            if (!screen.isRoot) screen.replaceStack(screen.screenStack.take(1))
        } else {
            val oldSelection = selectedScreen
            selectedScreen = screen
            // The index comes from the position in screens, which keeps the bar's highlight in
            // line with the tab list.
            bottomBar.selectedBottomBarItem = screens.indexOf(screen)

            // The old tab is paused, stopped, removed and detached before the new one is attached,
            // so the container holds one tab view at a time.
            oldSelection?.let { oldSelection ->
                if (resumed) oldSelection.onPause()
                if (started) oldSelection.onStop()
                (oldSelection.view.parent as? ViewGroup)?.removeView(oldSelection.view)

                oldSelection.onDetach()
            }
            screen.attachTo(navigator, activity)
            bottomBar.navigatorContainer.addView(screen.showView())
            screen.onAttach()
            screen.onShow()
            // The new tab is started and resumed only if this screen already is; otherwise the
            // later onStart and onResume reach it through selectedScreen.
            if (started) screen.onStart()
            if (resumed) {
                screen.onResume()
            }
        }
    }

    override fun onAttach() {
        super.onAttach()
        selectedScreen?.onAttach()
    }

    override fun onShow() {
        super.onShow()
        selectedScreen?.onShow()
    }

    override fun onDetach() {
        super.onDetach()
        selectedScreen?.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every tab is destroyed, not only the selected one, because initBottomBar created all of
        // them.
        screens.forEach { it.destroy() }
    }

    override fun onStart() {
        super.onStart()
        started = true
        selectedScreen?.onStart()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        selectedScreen?.onResume()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        selectedScreen?.onPause()
    }

    override fun onStop() {
        super.onStop()
        started = false
        selectedScreen?.onStop()
    }

    override fun onBackPressed(): Boolean {
        // The selected tab gets the back press first (its current screen, then its own stack);
        // this screen handles it only if the tab does not.
        if (selectedScreen?.let { it.current?.onBackPressed() == true || it.goBack() } == true) {
            return true
        }

        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        selectedScreen?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate() {
        super.onCreate()
        initBottomBar()

        // Every tab is attached here, although only the selected one has its view shown.
        screens.forEach {
            it.attachTo(navigator, activity)
        }
    }

    override fun onWindowReady() {
        super.onWindowReady()
        selectedScreen?.current?.onWindowReady()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        selectedScreen?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedScreen?.onSaveInstanceState(outState)
    }

    /**
     * Called once from onCreate: builds the tab navigators and selects the first tab.
     */
    open fun initBottomBar() {
        // createScreens is called once per onCreate. If it returns an empty list, screens.first()
        // below throws.
        screens = createScreens().map {
            TabItemScreen(
                parentScreen = this,
            ).also { screen ->
                screen.setRoot(it.createScreen())
            }
        }
        // A click index goes straight to screens[it], so an out-of-range index throws; selectIndex
        // ignores one instead.
        bottomBar.onBottomBarItemClicked = {
            showScreen(screens[it])
        }

        // Only the first tab is auto-selected, and only when nothing has been selected yet.
        if (selectedScreen == null) {
            showScreen(
                screen = screens.first(),
            )
        }
    }
}
