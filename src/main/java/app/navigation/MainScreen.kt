package app.navigation

import androidx.compose.runtime.mutableIntStateOf
import app.career.CareerListScreen
import app.config.BottomBarItem.ItemType
import app.core.AppConfig
import app.map.MapScreen
import app.menu.MoreMenuScreen
import app.personal.ProfileScreen
import app.reservation.RoomReservationScreen
import app.util.android.getPreferences
import app.util.notificationsUnreadCount
import bulletin2.BulletinScreen
import calendar.CalendarScreen
import deals.DealsScreen
import dashboard.HomeScreen
import documents.DocumentsScreen
import ixvario.IxvarioScreen
import news.NewsScreen
import nl.fentevex.base.screens.base.BaseScreen
import photoalbums.PhotoAlbumsScreen
import shop.ShopScreenController
import shop.ShopVariant
import tabbar.BaseTabBarTab
import tabbar.TabBarContainerView
import tabbar.TabbedScreen

/**
 * The app's home: one tab per configured bottom-bar item (by default Dashboard, Profile and More),
 * each with its own navigator rooted at the screen of the item's type. The bar is drawn by
 * [TabBarScreenView] from the same config list, so tab index and bar index match.
 */
class MainScreen : TabbedScreen() {

    companion object {
        /**
         * Unread notifications count; Compose state, so the notification badges recompose when it
         * changes.
         */
        private val unreadCountState = mutableIntStateOf(0)

        /**
         * The bottom bar flag shared by every tab (set from the screen stack of the selected tab).
         */
        fun isBottomBarVisible(): Boolean = TabbedScreen.bottomBarVisible

        fun unreadCount(): Int = unreadCountState.intValue

        fun setUnreadCount(count: Int) {
            unreadCountState.intValue = count
        }
    }

    override fun onCreate() {
        // The stored count survives the process; pushes and the notifications list keep it up to
        // date while the app runs.
        setUnreadCount(activity.getPreferences().notificationsUnreadCount)
        super.onCreate()
    }

    override fun createBottomBarView(): TabBarContainerView = TabBarScreenView(activity, this)

    override fun createScreens(): List<BaseTabBarTab> =
        AppConfig.partSettings.bottomBarItems.map { item ->
            BaseTabBarTab(item.title ?: activity.getString(item.type.titleRes), item.type.iconRes) {
                createRootScreen(item.type)
            }
        }

    private fun createRootScreen(type: ItemType): BaseScreen = when (type) {
        ItemType.Dashboard -> createDashboardScreen()
        ItemType.News -> NewsScreen()
        ItemType.Calendar -> CalendarScreen()
        ItemType.PhotoAlbums -> PhotoAlbumsScreen()
        ItemType.Ixvario -> IxvarioScreen.factory()
        ItemType.Profile -> ProfileScreen()
        ItemType.More -> MoreMenuScreen()
        ItemType.Map -> MapScreen()
        ItemType.Deals -> DealsScreen()
        ItemType.Careers -> CareerListScreen()
        ItemType.Shop -> ShopScreenController(ShopVariant.SHOP)
        ItemType.Documents -> DocumentsScreen.factory()
        ItemType.RoomReservation -> RoomReservationScreen()
        ItemType.Bulletin -> BulletinScreen()
    }

    /** The root screen of the Dashboard tab: the dashboard (dashboard/HomeScreen). */
    private fun createDashboardScreen(): BaseScreen = HomeScreen()
}
