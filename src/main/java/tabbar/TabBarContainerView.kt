package tabbar

import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * The view of a [TabbedScreen]: a container for the selected tab's navigator above a bottom bar.
 * [BaseTabBarScreenView] draws the bar from the tabs; app.navigation.TabBarScreenView from the app
 * config.
 */
abstract class TabBarContainerView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    abstract val navigatorContainer: FrameLayout

    /**
     * Index of the highlighted bar item; -1 highlights none.
     */
    abstract var selectedBottomBarItem: Int

    /**
     * Receives the index of a tapped bar item.
     */
    abstract var onBottomBarItemClicked: (Int) -> Unit
}
