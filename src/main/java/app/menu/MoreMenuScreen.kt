/*
 * Lists more-menu entries, either the top level or the children of one parent entry, and routes a
 * tapped entry to the screen it stands for. Each load goes through a paged request whose results
 * replace the list wholesale. On start and resume a load runs only when the last successful load
 * is over thirty minutes old, and pausing cancels the request. A failure raises a dialog whose
 * retry repeats the load. The companion's openMenuItem maps item types to navigation, and nested
 * lists reuse this screen with a parent id.
 */
package app.menu

import app.dating.loader.DatingLoaderScreen
import dating.tabs.DatingTabsScreen
import android.net.Uri
import android.view.View
import app.banner.PagedListRequest
import app.banner.PagedRequest
import app.career.CareerListScreen
import app.core.AppConfig
import app.core.AppPart
import app.core.DialogState
import app.map.MapScreen
import app.navigation.Navigator
import app.personal.ProfileScreen
import app.pdf.PdfViewerScreen
import app.reservation.RoomReservationScreen
import app.resources.Strings
import app.theme.ThemeSwitcher
import app.util.openCustomTab
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import app.util.android.resolveString
import bulletin2.BulletinScreen
import calendar.CalendarScreen
import ixvario.IxvarioScreen
import deals.DealsScreen
import documents.DocumentsScreen
import form.FormScreen
import news.NewsScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import photoalbums.PhotoAlbumsScreen
import shop.ShopScreenController
import shop.ShopVariant
import suspensions.SuspensionsScreen

/**
 * An absent parentId means the root list; title is used only for nested lists, and the root title
 * comes from settings.
 */
class MoreMenuScreen(private val parentId: String? = null, private val title: String = "") : ActivityAwareScreen() {
    private val listView: MoreScreenView by lazy { MoreScreenView(context, this) }

    /**
     * This stays zero until the first successful load, so the first staleness check always
     * triggers a load.
     */
    private var lastRefreshMillis: Long = 0

    private var loader: PagedRequest? = null

    private val hasParentId: Boolean
        get() = parentId != null

    private fun loadItems() {
        loader?.cancel()

        listView.refreshing = true

        // Parent "42" gives moremenu/42/children; no parent gives moremenu.
        val source = "moremenu" + if (hasParentId) "/$parentId/children" else ""

        // On success the list is cleared and refilled, and the timestamp is set only then, so a
        // failed load leaves the screen stale and eligible for the next refresh check.
        loader = PagedListRequest(20, 1, requestUrlPath = source, parseItemFunction = { MoreMenuItem(it) },
                onSuccess = { _, items ->
                    listView.refreshing = false

                    listView.items.clear()
                    listView.items.addAll(items as List<MoreMenuItem>)

                    lastRefreshMillis = System.currentTimeMillis()
                },
                onFailure = { _, _ ->
                    listView.refreshing = false

                    listView.alertHandler = DialogState().apply {
                        title = resolveString(context, Strings.loadErrorTitle)
                        text = resolveString(context, Strings.loadErrorMessage)
                        setConfirmButton(resolveString(context, Strings.retry)) { loadItems() }
                        setCancelButton(resolveString(context, Strings.close))
                    }
                }
        )
    }

    override fun onAttach() {
        super.onAttach()

        // Nested lists show the title given by the parent entry; the root prefers the configured
        // page title and falls back to the bundled string.
        val title = when {
            hasParentId ->
                this.title

            else ->
                AppConfig.partSettings.getString { morePageTitle }
                        ?: resolveString(context, Strings.moreTitle)
        }
        listView.title = title

        listView.subList = hasParentId

        // The back button appears only when another screen lies below this one; with no navigator
        // the size counts as zero and the button stays hidden.
        listView.showBackButton = (navigator?.screenStack?.size ?: 0) > 1

        listView.onBackButtonClicked = {
            navigator?.goBack()
        }
        listView.onNotificationsActionClicked = {
            openNotificationsScreen()
        }

        // Without the setting no switch handler is set; when it is set, the handler toggles
        // between the main and lustrum parts and ignores any other part.
        if (AppConfig.partSettings.switchButtonEnabled) {
            listView.onSwitchButtonClicked = {
                when (AppPart.current) {
                    AppPart.MAIN ->
                        ThemeSwitcher.switchToLustrum(navigator)

                    AppPart.LUSTRUM ->
                        ThemeSwitcher.switchToMain(navigator)

                    else -> Unit
                }
            }
        }
        listView.onCreditsClicked = {
            context.openCustomTab(Uri.parse("https://credits.example/"))
        }
        listView.onSearchActionClicked = {
            openSearchScreen()
        }
        listView.onManagerActionClicked = {
            openPushItemCreateScreen()
        }

        listView.onItemClicked = { item ->
            openMenuItem(item, navigator, screenView = listView)
        }
        // Pull-to-refresh loads regardless of age, unlike the start and resume path.
        listView.onRefreshPulled = { loadItems() }
    }

    override fun onStart() {
        super.onStart()

        refreshIfStale()
    }

    override fun onResume() {
        super.onResume()

        // Both onStart and onResume run this check. If the first load is still pending, the
        // timestamp is still old, so this call starts loadItems again, which cancels the pending
        // request before issuing a new one.
        refreshIfStale()
    }

    override fun onPause() {
        super.onPause()

        // A cancelled request leaves the timestamp unchanged, so a stale list is reloaded on
        // return.
        loader?.cancel()
    }

    override fun onDetach() {
        super.onDetach()

        // Clearing the handler removes any error dialog state set by a failed load.
        listView.alertHandler = null
    }

    override fun createView(): View = listView

    private fun refreshIfStale() {
        if ((System.currentTimeMillis() - lastRefreshMillis) > 30 * 60 * 1000) { // 30 minutes to milliseconds
            loadItems()
        }
    }

    companion object {
        /**
         * Shared entry point for opening an item, also callable from outside this screen; it does
         * nothing when there is no navigator or the navigator has no context.
         */
        fun openMenuItem(item: MoreMenuItem, navigator: Navigator?, screenView: MoreScreenView? = null) {
            if (navigator == null) return

            val context = navigator.context ?: return

            // Most types push a screen. WebView opens a custom tab instead, ListItem pushes
            // another MoreMenuScreen for that item's children, and TextPage hands over the whole
            // item so the detail screen binds without fetching.
            when (item.itemType) {
                is MoreMenuItem.ItemType.News ->
                    navigator.push(NewsScreen())
                is MoreMenuItem.ItemType.Bulletin ->
                    navigator.push(BulletinScreen())
                is MoreMenuItem.ItemType.PhotoAlbum ->
                    navigator.push(PhotoAlbumsScreen())
                is MoreMenuItem.ItemType.Calendar ->
                    navigator.push(CalendarScreen())
                is MoreMenuItem.ItemType.Documents -> {
                    val documentsScreen = DocumentsScreen.factory()
                    navigator.push(documentsScreen)
                }
                is MoreMenuItem.ItemType.Profile ->
                    navigator.push(ProfileScreen())
                is MoreMenuItem.ItemType.Ixvario -> {
                    val ixvarioScreen = IxvarioScreen.factory()
                    navigator.push(ixvarioScreen)
                }
                is MoreMenuItem.ItemType.Careers ->
                    navigator.push(CareerListScreen())
                is MoreMenuItem.ItemType.Deals ->
                    navigator.push(DealsScreen())
                is MoreMenuItem.ItemType.RoomReservation ->
                    navigator.push(RoomReservationScreen())
                is MoreMenuItem.ItemType.ListItem ->
                    navigator.push(MoreMenuScreen(parentId = item.id, title = item.title))
                is MoreMenuItem.ItemType.TextPage ->
                    navigator.push(ItemDetailScreen(item))
                is MoreMenuItem.ItemType.PDF ->
                    navigator.push(PdfViewerScreen(item.title, (item.itemType as MoreMenuItem.ItemType.PDF).url))
                is MoreMenuItem.ItemType.WebView ->
                    context.openCustomTab(Uri.parse((item.itemType as MoreMenuItem.ItemType.WebView).url))
                is MoreMenuItem.ItemType.Form ->
                    navigator.push(FormScreen((item.itemType as MoreMenuItem.ItemType.Form).formId, item.title))
                is MoreMenuItem.ItemType.MapItem ->
                    navigator.push(MapScreen())
                is MoreMenuItem.ItemType.Shop ->
                    navigator.push(ShopScreenController(ShopVariant.SHOP))
                is MoreMenuItem.ItemType.Shop2 ->
                    navigator.push(ShopScreenController(ShopVariant.SHOP2))
                is MoreMenuItem.ItemType.Suspension ->
                    navigator.push(SuspensionsScreen())
                // Parsed types that open no screen.
                is MoreMenuItem.ItemType.AnonymousMessage -> Unit
                is MoreMenuItem.ItemType.Dating ->
                    navigator.push(DatingLoaderScreen(DatingTabsScreen.DatingTab.Swipe))
            }

        }
    }
}
