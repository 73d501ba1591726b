package app.menu

import android.net.Uri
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
import app.strings.Strings
import app.theme.ThemeSwitcher
import app.util.openCustomTab
import app.util.openFeedbackScreen
import app.util.openIntroScreen
import app.util.openMainScreen
import app.util.openProfileScreen
import app.util.android.openUrl
import app.util.android.parseUrl
import app.util.android.resolve
import bulletin2.BulletinScreen
import calendar.CalendarScreen
import ixvario.IxvarioScreen
import deals.DealsScreen
import documents.DocumentsScreen
import form.FormScreen
import misc.GenericScreen
import news.NewsScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import photoalbums.PhotoAlbumsScreen
import shop.ShopScreenController
import shop.ShopVariant
import suspensions.SuspensionsScreen

/**
 * Shows the root menu when parentId is null, otherwise the children of the menu item with that id
 * under the given title.
 */
class MoreMenuScreen(private val parentId: String? = null, private val title: String = "") : ActivityAwareScreen() {
    private val listView: MoreScreenView by lazy { MoreScreenView(context, this) }

    private var lastRefreshMillis: Long = 0

    private var loader: PagedRequest? = null

    private val hasParentId: Boolean
        get() = parentId != null

    private fun loadItems() {
        // Cancels any load still running so an older response cannot overwrite the list after a
        // newer request.
        loader?.cancel()

        listView.refreshing = true

        // Root menu reads "moremenu"; a sub-menu reads "moremenu/<parentId>/children".
        val source = "moremenu" + if (hasParentId) "/$parentId/children" else ""

        // On success the list is replaced, not appended to.
        loader = PagedListRequest<MoreMenuItem>(20, 1, cachePath = source, parser = { MoreMenuItem(it) },
                success = { _, items ->
                    listView.refreshing = false

                    listView.items.clear()
                    listView.items.addAll(items)

                    lastRefreshMillis = System.currentTimeMillis()
                },
                failure = { _, _ ->
                    listView.refreshing = false

                    listView.alertHandler = DialogState().apply {
                        title = resolve(context, Strings.loadErrorTitle)
                        text = resolve(context, Strings.loadErrorMessage)
                        confirmButton(resolve(context, Strings.retry)) { loadItems() }
                        cancelButton(resolve(context, Strings.close))
                    }
                }
        )
    }

    override fun onAttach() {
        super.onAttach()

        // Sub-menus use the title handed over by the parent item; the root uses the configured
        // title, falling back to the localized default when none is set.
        val title = when {
            hasParentId ->
                this.title

            else ->
                AppConfig.currentSettings.getString { morePageTitle }
                        ?: resolve(context, Strings.moreTitle)
        }
        listView.setTitle(title)

        listView.setSubList(hasParentId)

        // The back button only shows when this screen is not the sole entry in the back stack; a
        // null navigator counts as an empty stack.
        listView.showBackButton = (navigator?.backStack?.size ?: 0) > 1

        listView.onBackButtonClicked = {
            navigator?.goBack()
        }
        listView.onNotificationsActionClicked = {
            openIntroScreen()
        }

        // Without canSwitchTheme the switch handler stays unset. Parts other than MAIN and LUSTRUM
        // ignore the click.
        if (AppConfig.currentSettings.canSwitchTheme) {
            listView.onSwitchButtonClicked = {
                when (AppPart.currentPart) {
                    AppPart.MAIN ->
                        ThemeSwitcher.switchToMain(navigator)

                    AppPart.LUSTRUM ->
                        ThemeSwitcher.switchToLustrum(navigator)

                    else -> Unit
                }
            }
        }
        listView.onCreditsClicked = {
            context.openUrl(parseUrl("https://credits.example/"))
        }
        listView.onSearchActionClicked = {
            openFeedbackScreen()
        }
        listView.onManagerActionClicked = {
            openProfileScreen()
        }

        listView.onItemClicked = { item ->
            openMenuItem(item, navigator, screenView = listView)
        }
        listView.onRefreshPulled = { loadItems() }
    }

    override fun onStart() {
        super.onStart()

        refreshIfStale()
    }

    override fun onResume() {
        super.onResume()

        refreshIfStale()
    }

    override fun onPause() {
        super.onPause()

        // Stops an in-flight load while paused; staleness is re-checked on resume.
        loader?.cancel()
    }

    override fun onDetach() {
        super.onDetach()

        // Drops any pending error dialog so it is not shown on a detached view.
        listView.alertHandler = null
    }

    override fun getContentView(): MoreScreenView = listView

    private fun refreshIfStale() {
        // lastRefreshMillis starts at 0 and only advances on success, so the first start always
        // loads and a failed load is retried on the next start or resume.
        if ((System.currentTimeMillis() - lastRefreshMillis) > 30 * 60 * 1000) { // 30 minutes to milliseconds
            loadItems()
        }
    }

    companion object {
        /**
         * Returns without doing anything when there is no navigator or the navigator has no
         * context.
         */
        fun openMenuItem(item: MoreMenuItem, navigator: Navigator?, screenView: MoreScreenView? = null) {
            if (navigator == null) return

            val context = navigator.context ?: return

            when (item.itemType) {
                is MoreMenuItem.ItemType.News ->
                    navigator.navigateTo(NewsScreen())
                is MoreMenuItem.ItemType.Bulletin ->
                    navigator.navigateTo(BulletinScreen())
                is MoreMenuItem.ItemType.PhotoAlbums ->
                    navigator.navigateTo(PhotoAlbumsScreen())
                is MoreMenuItem.ItemType.Calendar ->
                    navigator.navigateTo(CalendarScreen())
                is MoreMenuItem.ItemType.Documents -> {
                    val documentsScreen = DocumentsScreen.factory()
                    navigator.navigateTo(documentsScreen)
                }
                is MoreMenuItem.ItemType.Profile ->
                    navigator.navigateTo(ProfileScreen())
                is MoreMenuItem.ItemType.Ixvario -> {
                    val ixvarioScreen = IxvarioScreen.factory()
                    navigator.navigateTo(ixvarioScreen)
                }
                is MoreMenuItem.ItemType.Career ->
                    navigator.navigateTo(CareerListScreen())
                is MoreMenuItem.ItemType.Deals ->
                    navigator.navigateTo(DealsScreen())
                is MoreMenuItem.ItemType.RoomReservation ->
                    navigator.navigateTo(RoomReservationScreen())
                is MoreMenuItem.ItemType.SubMenu ->
                    navigator.navigateTo(MoreMenuScreen(parentId = item.id, title = item.title))
                is MoreMenuItem.ItemType.Page ->
                    navigator.navigateTo(ItemDetailScreen(item))
                is MoreMenuItem.ItemType.Pdf ->
                    navigator.navigateTo(PdfViewerScreen(item.title, (item.itemType as MoreMenuItem.ItemType.Pdf).url))
                is MoreMenuItem.ItemType.ExternalLink ->
                    context.openCustomTab(Uri.parse((item.itemType as MoreMenuItem.ItemType.ExternalLink).url))
                is MoreMenuItem.ItemType.Form ->
                    navigator.navigateTo(FormScreen((item.itemType as MoreMenuItem.ItemType.Form).formId, item.title))
                is MoreMenuItem.ItemType.Map ->
                    navigator.navigateTo(MapScreen())
                is MoreMenuItem.ItemType.Shop ->
                    navigator.navigateTo(ShopScreenController(ShopVariant.SHOP))
                is MoreMenuItem.ItemType.Shop2 ->
                    navigator.navigateTo(ShopScreenController(ShopVariant.SHOP2))
                is MoreMenuItem.ItemType.Generic -> {
                    navigator.navigateTo(GenericScreen())
                }
                is MoreMenuItem.ItemType.Suspensions ->
                    navigator.navigateTo(SuspensionsScreen())
                is MoreMenuItem.ItemType.Main ->
                    navigator.openMainScreen()
            }

        }
    }
}
