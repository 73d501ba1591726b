/*
 * Builds a three-tab dating screen (swipe, matches, own profile) on top of TabbedScreen, with the
 * same DatingProfile handed to the swipe and profile tabs. After the base bottom bar is set up, it
 * can preselect a tab from the constructor argument. It then listens to the shared EventBus for
 * the screen's lifetime and jumps to the matches tab whenever a GoToMatchesEvent arrives.
 */
package dating.tabs

import androidx.lifecycle.lifecycleScope
import app.core.AppContext
import app.core.EventBus
import app.dating.DatingMatchesScreen
import app.dating.profile.DatingProfile
import app.dating.profile.DatingProfileScreen
import app.dating.swipe.RalteRixScreen
import app.util.android.StringResolver
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.resources.IconIds
import app.resources.Strings
import tabbar.BaseTabBarTab
import tabbar.TabbedScreen

class DatingTabsScreen(
    private val datingProfile: DatingProfile,
    private val tab: DatingTab?,
) : TabbedScreen() {

    /**
     * Enum order matches the tab list order, so Swipe, Matches and MyProfile map to indices 0, 1
     * and 2.
     */
    enum class DatingTab { Swipe, Matches, MyProfile }

    /**
     * List position is the tab index that initBottomBar passes to selectIndex, so reordering tabs
     * means updating both mappings there.
     */
    override fun createScreens() = listOf(
        BaseTabBarTab(StringResolver.resolve(AppContext.context, Strings.dating_tab_swipe), IconIds.dating_tab_swipe) {
            RalteRixScreen(datingProfile)
        },
        BaseTabBarTab(StringResolver.resolve(AppContext.context, Strings.dating_tab_matches), IconIds.dating_tab_matches) {
            DatingMatchesScreen()
        },
        BaseTabBarTab(StringResolver.resolve(AppContext.context, Strings.dating_tab_my_profile), IconIds.dating_tab_my_profile) {
            DatingProfileScreen(datingProfile)
        }
    )

    override fun initBottomBar() {
        super.initBottomBar()
        // A null tab skips selection and leaves whatever tab the base class selects by default.
        tab?.let {
            selectIndex(
                when (it) {
                    DatingTab.Swipe -> 0
                    DatingTab.Matches -> 1
                    DatingTab.MyProfile -> 2
                }
            )
        }
        // Launched in lifecycleScope, so the bus listener is cancelled when the owner's lifecycle
        // is destroyed.
        lifecycleScope.launch {
            // Forwards only GoToMatchesEvent items from the shared bus and drops every other event.
            object : Flow<GoToMatchesEvent> {
                override suspend fun collect(collector: FlowCollector<GoToMatchesEvent>) {
                    EventBus.eventFlow.collect { if (it is GoToMatchesEvent) collector.emit(it) }
                }
            }.collectLatest {
                // collectLatest cancels a still-running block when a newer event arrives;
                // ensureActive throws if this coroutine is already cancelled, so a stale event
                // never switches tabs.
                kotlin.coroutines.coroutineContext.ensureActive()
                // Switch to the Matches tab whenever a GoToMatchesEvent is posted
                selectIndex(1)
            }
        }
    }
}
