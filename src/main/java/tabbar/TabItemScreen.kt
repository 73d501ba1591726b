package tabbar

import navigation.Navigator
import nl.fentevex.base.screens.base.ActivityAwareScreen
import screen.BulletinFeedbackEvent

/**
 * Navigator for one tab's stack; it also sets the bottom bar flag shared by every tab.
 */
class TabItemScreen(parentScreen: BulletinFeedbackEvent): Navigator() {

    init {
        setParentScreen(parentScreen = parentScreen)
    }

    // The first screen in the stack that is visible or gone decides the bar; otherwise it is shown.
    private fun updateBottomBarVisibility() {
        for (child in screenStack) {
            val activityAware = child as? ActivityAwareScreen
            if (activityAware != null) {
                if (activityAware.visibility == ActivityAwareScreen.VisibilityState.VISIBLE) {
                    TabbedScreen.bottomBarVisible = true
                    return
                }

                if (activityAware.visibility == ActivityAwareScreen.VisibilityState.GONE) {
                    TabbedScreen.bottomBarVisible = false
                    return
                }
            }
        }
        TabbedScreen.bottomBarVisible = true
    }

    override fun onShown() {
        super.onShown()

        // The bar flag is shared, so it is derived again from this stack whenever this tab is
        // shown or selected.
        updateBottomBarVisibility()
    }

    override fun onBackPressed() {
        // A nested tab passes back to its parent navigator and does not pop its own stack. With no
        // parent, back does nothing.
        if (isNested) {
            parentNavigator?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onTabChanged() {
        super.onTabChanged()

        updateBottomBarVisibility()
    }
}
