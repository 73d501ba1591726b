package tabbar

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import navigation.Navigator
import nl.fentevex.base.screens.base.ActivityAwareScreen
import screen.BulletinScreenLifecycle
import util.removeFromParent

abstract class TabbedScreen: ActivityAwareScreen() {

    companion object {
        /**
         * Held in the companion, so one flag serves every tabbed screen. Compose state lets
         * readers recompose when a tab changes it.
         */
        private val bottomBarVisibleState: MutableState<Boolean> = mutableStateOf(true)

        var bottomBarVisible: Boolean
            get() = bottomBarVisibleState.value
            set(value) {
                bottomBarVisibleState.value = value
            }
    }

    private var selectedScreen: Navigator? = null
    private val bottomBar by lazy { BaseTabBarScreenView(activity, this) }
    override val bottomBarView: BaseTabBarScreenView? get() = bottomBar

    private var screens: List<Navigator> = listOf()

    abstract fun createScreens(): List<BaseTabBarTab>

    fun selectIndex(idx: Int) {
        // An index outside the tab list is ignored.
        screens.getOrNull(idx)?.let {
            showScreen(it)
        }
    }

    private fun showScreen(screen: Navigator) {
        // Tapping the tab that is already selected pops its stack to the root instead of adding it
        // again.
        if (selectedScreen === screen) {
            screen.resetToRoot()
        } else {
            val oldSelection = selectedScreen
            selectedScreen = screen
            bottomBar.setSelectedBottomBarItem(screens.indexOf(screen))

            // The old tab is detached, removed and exited before the new one is attached, so the
            // container holds one tab view at a time.
            oldSelection?.let { oldSelection ->
                BulletinScreenLifecycle.detach(
                    activity = oldSelection,
                )
                oldSelection.view.removeFromParent()

                BulletinScreenLifecycle.exit(
                    activity = oldSelection,
                )
            }
            BulletinScreenLifecycle.attach(
                activity = screen,
                boundHost = host,
            )
            bottomBar.navigatorContainer.addView(screen.view)
            BulletinScreenLifecycle.added(
                activity = screen,
            )
            if (depth > 3) {
                BulletinScreenLifecycle.resume(activity = screen)
            }
        }
    }

    override fun onEnterSelected() {
        super.onEnterSelected()
        selectedScreen?.let {
            BulletinScreenLifecycle.enter(
                activity = it,
            )
        }
    }

    override fun onResumeSelected() {
        super.onResumeSelected()
        selectedScreen?.let {
            BulletinScreenLifecycle.resume(
                activity = it,
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        selectedScreen?.let {
            BulletinScreenLifecycle.detach(
                activity = it,
            )
        }
    }

    override fun onExitSelected() {
        super.onExitSelected()
        selectedScreen?.let {
            BulletinScreenLifecycle.exit(
                activity = it,
            )
        }
    }

    /**
     * Lifecycle calls reach only the selected tab, after this screen has handled them.
     */
    override fun dispatchStart() {
        super.dispatchStart()
        selectedScreen?.dispatchStart()
    }

    override fun dispatchResume() {
        super.dispatchResume()
        selectedScreen?.dispatchResume()
    }

    override fun dispatchPause() {
        super.dispatchPause()
        selectedScreen?.dispatchPause()
    }

    override fun dispatchStop() {
        super.dispatchStop()
        selectedScreen?.dispatchStop()
    }

    override fun handleBackPressed(): Boolean {
        // The selected tab gets the back press first; this screen handles it only if the tab does
        // not.
        if (selectedScreen?.handleBackPressed() == true) {
            return true
        }

        return super.handleBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        selectedScreen?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onInitScreens() {
        super.onInitScreens()

        screens.forEach {
            BulletinScreenLifecycle.initialize(it)
        }
    }

    override fun onFocusSelected() {
        super.onFocusSelected()
        selectedScreen?.onFocusSelected()
    }

    override fun onPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onPermissionsResult(requestCode, permissions, grantResults)
        selectedScreen?.onPermissionsResult(requestCode, permissions, grantResults)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        selectedScreen?.onRestoreInstanceState(savedInstanceState)
    }

    override fun initBottomBar() {
        super.initBottomBar()
        // Each tab gets its own navigator, rooted at the tab's screen, with this screen as parent.
        screens = createScreens().map {
            TabItemScreen(
                parentScreen = this,
            ).also { screen ->
                screen.setRootScreen(it.createScreen())
            }
        }
        bottomBar.setOnBottomBarItemClicked {
            // Indexes the list directly, so an item index outside the list throws.
            showScreen(screens[it])
        }

        // An existing selection is kept. first() throws if createScreens returns no tabs.
        if (selectedScreen == null) {
            showScreen(
                screen = screens.first(),
            )
        }
    }
}
