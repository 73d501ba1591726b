package tabbar

import app.navigation.Navigator
import app.navigation.TransitionDirection
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.BaseScreen

/**
 * Navigator for one tab's stack; it also sets the bottom bar flag shared by every tab.
 */
class TabItemScreen(parentScreen: BaseScreen): Navigator() {

    init {
        setParentScreen(parentScreen)
    }

    // The first screen in the stack that is visible or gone decides the bar; otherwise it is shown.
    private fun updateBottomBarVisibility() {
        for (child in screenStack) {
            val activityAware = child as? ActivityAwareScreen
            if (activityAware != null) {
                if (activityAware.getVisibility() == ActivityAwareScreen.VisibilityState.VISIBLE) {
                    TabbedScreen.bottomBarVisible = true
                    return
                }

                if (activityAware.getVisibility() == ActivityAwareScreen.VisibilityState.GONE) {
                    TabbedScreen.bottomBarVisible = false
                    return
                }
            }
        }
        TabbedScreen.bottomBarVisible = true
    }

    override fun onShow() {
        super.onShow()

        // The bar flag is shared, so it is derived again from this stack whenever this tab is
        // shown or selected.
        updateBottomBarVisibility()
    }

    override fun onBackPressed(): Boolean {
        // A nested tab passes back to its parent navigator and does not pop its own stack (its
        // TabbedScreen pops it when the back press comes down from the parent).
        return if (isNested) {
            parentNavigator?.onBackPressed() ?: false
        } else {
            super.onBackPressed()
        }
    }

    // Every change of this tab's stack derives the bar again from the new stack.
    override fun to(screen: BaseScreen, direction: TransitionDirection) {
        super.to(screen, direction)
        onTabChanged()
    }

    override fun replace(screen: BaseScreen) {
        super.replace(screen)
        onTabChanged()
    }

    override fun replaceStack(screens: List<BaseScreen>) {
        super.replaceStack(screens)
        onTabChanged()
    }

    override fun goBack(): Boolean {
        return super.goBack().also { onTabChanged() }
    }

    private fun onTabChanged() {
        updateBottomBarVisibility()
    }
}
