/*
 * Drives the dashboard screen: builds its view, wires each section's clicks to navigation and
 * starts a server load for every section type in the part's dashboard layout. Each load passes
 * through started, which counts it and keeps its request; its success and failure callbacks end in
 * checkAllLoaded, and the refresh indicator goes off when the count is back at zero. getAllItems
 * cancels and forgets the previous round before starting a new one, and onDestroy cancels whatever
 * is still running. The class casts itself to HomeScreen for click handlers, parsers and event
 * filters, so only a HomeScreen instance can use it.
 */
package dashboard

import android.net.Uri
import android.view.View
import app.banner.BannersRequest
import app.banner.BaseRequest
import app.banner.HouseBannerRequest
import app.banner.LikeCommentRequest
import app.banner.MapBannerRequest
import app.banner.PagedListRequest
import app.banner.ServerRequest
import app.banner.SingleRequest
import app.career.CareerCategory
import app.catalog.Category
import app.config.DashboardStructureType
import app.content.Banner
import app.content.Poll
import androidx.lifecycle.coroutineScope
import app.core.AppConfig
import app.core.AppPart
import app.core.EventBus
import app.ixvario.edit2.BulletinItemHolder
import kotlinx.coroutines.launch
import news2.DeletedNewsItemHolder
import newsupdates.NewsItemHolder
import app.core.DialogState as AlertState
import app.menu.MoreMenuScreen
import app.resources.Strings
import app.theme.ThemeSwitcher
import app.util.android.getPreferences
import app.util.android.resolveString
import app.util.hasAppPart
import app.util.setAppPart
import app.util.openCustomTab
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import app.util.openDatingScreen
import bulletin2.Bulletin
import bulletin2.BulletinItemDetailScreen
import bulletin2.BulletinScreen
import calendar.CalendarItemScreen
import calendar.CalendarScreen
import content.featured.PromoSection
import news.NewsDetailController
import news.NewsItem
import news.NewsScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import okhttp3.RequestBody
import org.json.JSONObject
import photoalbums.PhotoAlbumsScreen
import shop.ShopVariant
import app.career.CareerDetailScreen
import app.career.CareerListScreen
import app.map.MapScreen
import app.member.info.UserProfileScreen
import app.shop.detail.ShopItemViewModel
import app.util.capitalizeFirst
import deals.DealDetailScreen
import deals.DealsScreen
import ixvario.houses.HouseMapScreen
import shop.ShopScreenController
import suspensions.SuspensionDetail
import suspensions.SuspensionsScreen
import suspensions.Suspension

/**
 * The dashboard (root of the Dashboard tab): the sections of the part's dashboard layout, in its
 * order, each loaded from the server; pull to refresh and the error bar's retry load them all
 * again. [HomeScreen] holds its click handlers and parsers.
 */
abstract class DashboardScreen : ActivityAwareScreen() {
    /**
     * Lazy, so whichever of createView and onCreate runs first builds the view and both use that
     * one instance.
     */
    private val screenView by lazy { DashboardScreenView(context, this) }
    /**
     * Unchecked cast: each use throws ClassCastException unless this instance is a HomeScreen.
     */
    private val home get() = this as HomeScreen
    /**
     * Read on every access, so a changed layout in the part settings is used by the next
     * getAllItems.
     */
    private val layout get() = AppConfig.partSettings.dashboardStructure

    /** Loads still running; the refresh indicator stays on until they have all ended. */
    private var loadsRunning = 0
    /**
     * Requests of the current round, kept so getAllItems and onDestroy can cancel them.
     */
    private val requests = mutableListOf<BaseRequest>()

    override fun createView(): View = screenView

    fun homeView() = screenView

    override fun onCreate() {
        super.onCreate()
        val view = screenView
        // Pull-to-refresh and the error bar's retry both start a full reload, which cancels any
        // round still in progress.
        view.onRefreshPulled = { getAllItems() }
        view.onErrorRetryClicked = { getAllItems() }
        view.onNotificationsActionClicked = { openNotificationsScreen() }
        view.onSearchActionClicked = { openSearchScreen() }
        view.onManagerActionClicked = { openPushItemCreateScreen() }
        // The countdown's confetti plays once per app part.
        view.onCountdownFinished = { finished ->
            val prefs = context.getPreferences()
            if (finished && !prefs.hasAppPart(AppPart.current)) {
                // The flag is stored before the confetti shows, so later finishes of the countdown
                // in this part, also after a restart, do not play it again.
                prefs.setAppPart(AppPart.current, true)
                view.showConfetti = true
            }
        }
        // All five banner sections get one handler type for item clicks and one for link-banner
        // clicks, each bound to this screen.
        listOf(view.banner1SectionViewModel, view.banner2SectionViewModel, view.banner3SectionViewModel,
            view.banner4SectionViewModel, view.banner5SectionViewModel).forEach {
            it.onItemClick = HomeScreen.BannerClickHandler(home)
            it.onBannerClick = HomeScreen.LinkBannerClickHandler(home)
        }
        // A click and a drag on a news item both open its detail screen; a dropped item hands over
        // a string that is opened as a link in a custom tab.
        view.newsSectionViewModel.setOnItemClick { navigator?.push(NewsDetailController(it.id)) }
        view.newsSectionViewModel.setOnItemDragged { navigator?.push(NewsDetailController(it.id)) }
        view.newsSectionViewModel.setOnItemDropped { context.openCustomTab(Uri.parse(it)) }
        view.newsSectionViewModel.setOnDismiss { navigator?.push(NewsScreen()) }
        // A long click on a news item goes to the like handler rather than opening anything.
        view.newsSectionViewModel.setOnItemLongClick(HomeScreen.LikeStatusHandler(home))
        // On the calendar section onDismiss opens the item with that itemId and onAction opens the
        // full calendar.
        view.calendarSectionViewModel.onDismiss = { navigator?.push(CalendarItemScreen(it.itemId)) }
        view.calendarSectionViewModel.onAction = { navigator?.push(CalendarScreen()) }
        view.photoAlbumSectionViewModel.setOnDismiss { navigator?.push(PhotoAlbumsScreen()) }
        view.bulletinItemsSectionViewModel.onItemClick = { navigator?.push(BulletinItemDetailScreen(it.bulletinId)) }
        view.bulletinItemsSectionViewModel.onAction = { navigator?.push(BulletinScreen()) }
        view.pollSectionViewModel.setOnNodeSelected(HomeScreen.PollOptionClickHandler(home))
        // Opens the map of the first entry in almanaks that has a location, with its title
        // capitalised for the bar; when none has one, the click does nothing.
        view.houseBannerSectionViewModel.onThumbnailClick = {
            AppConfig.partSettings.almanaks.values.firstOrNull { it.hasLocation() }
                ?.let { navigator?.push(HouseMapScreen(it, title = it.title.capitalizeFirst())) }
        }
        view.mapBannerSectionViewModel.onLogoClick = { navigator?.push(MapScreen()) }
        view.birthdaysSectionViewModel.onDismiss = { navigator?.push(UserProfileScreen(it.id)) }
        // viewerFor can give null for an album, and the click then does nothing.
        view.photoAlbumSectionViewModel.setOnItemClick { album -> PhotoAlbumsScreen.viewerFor(album)?.let { navigator?.push(it) } }
        // Both shop sections get the same wiring, differing only in the ShopVariant passed to the
        // item and list screens.
        listOf(view.shopSectionViewModel to ShopVariant.SHOP, view.shop2SectionViewModel to ShopVariant.SHOP2).forEach { (section, variant) ->
            section.setOnItemClick { navigator?.push(ShopItemViewModel(variant, it)) }
            section.setOnDismiss { navigator?.push(ShopScreenController(variant)) }
        }
        view.careerSectionViewModel.onDismiss = { navigator?.push(CareerDetailScreen(it)) }
        view.careerSectionViewModel.onAction = { navigator?.push(CareerListScreen()) }
        view.dealsSectionViewModel.onItemClick = { navigator?.push(DealDetailScreen(it)) }
        // For deals, onRefresh opens the deals list screen; it does not reload the section.
        view.dealsSectionViewModel.onRefresh = { navigator?.push(DealsScreen()) }
        view.suspensionsViewModel.setOnItemClick { navigator?.push(SuspensionDetail(it)) }
        view.suspensionsViewModel.setOnDismiss { navigator?.push(SuspensionsScreen()) }
        // News and bulletin changes made elsewhere reload or trim the sections.
        lifecycle.coroutineScope.launch {
            // Collection runs in the lifecycle's coroutine scope and so ends with it; each event
            // the filter passes is cast to its holder type and handed to a lambda bound to this
            // screen.
            HomeScreen.NewsItemHolderFilter(EventBus.eventFlow).collect { HomeScreen.RefreshLambda(home)(it as NewsItemHolder) }
        }
        lifecycle.coroutineScope.launch {
            HomeScreen.BulletinItemHolderFilter(EventBus.eventFlow).collect { HomeScreen.RefreshBulletinLambda(home)(it as BulletinItemHolder) }
        }
        lifecycle.coroutineScope.launch {
            HomeScreen.DeletedNewsItemHolderFilter(EventBus.eventFlow).collect { HomeScreen.RemoveBannerLambda(home)(it as DeletedNewsItemHolder) }
        }
        // The first round of loads starts as soon as the screen is created.
        getAllItems()
    }

    override fun onDestroy() {
        // Running requests are cancelled before the sections release their listeners and before
        // the base class ends the screen.
        requests.forEach { it.cancel() }
        // The sections' update listeners leave the registry with the screen.
        with(screenView) { newsSectionViewModel.release(); photoAlbumSectionViewModel.release(); shopSectionViewModel.release(); shop2SectionViewModel.release() }
        super.onDestroy()
    }

    /** Loads every section of the layout again. */
    fun getAllItems() {
        val view = screenView
        // The old round is cancelled and forgotten and the count restarts at zero; checkAllLoaded
        // never lets it go below zero.
        requests.forEach { it.cancel() }
        requests.clear()
        loadsRunning = 0
        // The indicator goes on before any load starts; each load then adds one to loadsRunning
        // through started.
        view.isRefreshing = true
        // A set, so a type that appears in several layout entries still loads once.
        val types = layout.items.map { it.type }.toSet()
        // One banner request fills all five banner sections, so it runs when the layout has a
        // banner entry of any kind.
        if (layout.hasAnyBanner) loadBanners()
        if (DashboardStructureType.News in types) refreshNews()
        if (DashboardStructureType.Calendar in types) loadList(view.calendarSectionViewModel, "calendar", HomeScreen.CalendarItemParser,
            { view.calendarSectionViewModel.isVisible = it }) { view.calendarSectionViewModel.items.replaceWith(it) }
        // For photo albums and suspensions the loading state goes to setEditMode instead of a
        // visibility flag.
        if (DashboardStructureType.PhotoAlbums in types) loadList(view.photoAlbumSectionViewModel, "photoalbums", HomeScreen.NewsItemParser,
            { view.photoAlbumSectionViewModel.setEditMode(it) }) { view.photoAlbumSectionViewModel.items.replaceWith(it) }
        if (DashboardStructureType.Bulletin in types) refreshBulletins()
        if (DashboardStructureType.Birthdays in types) loadList(view.birthdaysSectionViewModel, "birthdays", HomeScreen.MemberParser,
            { view.birthdaysSectionViewModel.isVisible = it }) { view.birthdaysSectionViewModel.items.replaceWith(it) }
        if (DashboardStructureType.Shop in types) loadShop(view.shopSectionViewModel, ShopVariant.SHOP)
        if (DashboardStructureType.Shop2 in types) loadShop(view.shop2SectionViewModel, ShopVariant.SHOP2)
        // careers, deals and the shops come as categories, as on their own screens; the sections show their items
        if (DashboardStructureType.Career in types) loadList(view.careerSectionViewModel, "careers", { CareerCategory(it) },
            { view.careerSectionViewModel.isVisible = it }) { view.careerSectionViewModel.items.replaceWith(it.flatMap { c -> c.items }) }
        // Each PromoSection is flattened into its items, so the section gets one list across all
        // sections in server order.
        if (DashboardStructureType.Deals in types) loadList(view.dealsSectionViewModel, "deals", { PromoSection(it) },
            { view.dealsSectionViewModel.loading = it }) { view.dealsSectionViewModel.items.replaceWith(it.flatMap { c -> c.items }) }
        if (DashboardStructureType.Suspensions in types) loadList(view.suspensionsViewModel, "suspensions", { Suspension(it) },
            { view.suspensionsViewModel.setEditMode(it) }) { view.suspensionsViewModel.items.replaceWith(it) }
        if (DashboardStructureType.HouseBanner in types) loadHouseBanner()
        if (DashboardStructureType.Map in types) loadMapBanner()
        if (DashboardStructureType.Poll in types) loadPoll()
        // With no loadable section in the layout nothing was started, so the indicator goes off
        // here. Example: a layout with News and Poll leaves loadsRunning at 2, and the second
        // finished callback turns the indicator off.
        if (loadsRunning == 0) view.isRefreshing = false
    }

    /** Ends one load; when none is left, the refresh indicator goes off. */
    fun checkAllLoaded() {
        // Guarded so that more callbacks than counted loads cannot drive the count negative.
        if (loadsRunning > 0) loadsRunning--
        if (loadsRunning == 0) screenView.isRefreshing = false
    }

    /**
     * Only counts and records the request; loadPoll calls execute itself after this, the other
     * loads pass in a newly built request.
     */
    private fun started(request: BaseRequest) {
        loadsRunning++
        requests += request
    }

    /**
     * Replaces the contents in place, so the section keeps the same list object.
     */
    private fun <T> MutableList<T>.replaceWith(items: List<T>) {
        clear()
        addAll(items)
    }

    /**
     * Requests the first result of [path] with the fixed arguments 5 and 1 and parses each item
     * with [parse]. [section] is typed Any, so setLoadFailed is resolved as an extension on Any.
     * On failure the section keeps its previous items and is only marked as failed.
     */
    private fun <T> loadList(
        section: Any,
        path: String,
        parse: (JSONObject) -> T,
        setLoading: (Boolean) -> Unit,
        onItems: (List<T>) -> Unit,
    ) {
        // Loading shows before the request is built, and both callbacks clear it before
        // checkAllLoaded.
        setLoading(true)
        started(PagedListRequest(5, 1, requestUrlPath = path, parseItemFunction = parse,
            onSuccess = { _, items ->
                setLoading(false)
                section.setLoadFailed(false)
                @Suppress("UNCHECKED_CAST")
                onItems(items as List<T>)
                checkAllLoaded()
            },
            onFailure = { _, _ ->
                setLoading(false)
                section.setLoadFailed(true)
                checkAllLoaded()
            }))
    }

    /**
     * One flag covers all banner failures; the banner sections keep whatever they showed before.
     */
    private fun loadBanners() {
        val view = screenView
        started(BannersRequest(
            onSuccess = { set ->
                view.bannersLoadingError = false
                view.banner1SectionViewModel.house = set.bannerType1
                view.banner2SectionViewModel.house = set.bannerType2
                view.banner3SectionViewModel.house = set.bannerType3
                view.banner4SectionViewModel.house = set.bannerType4
                view.banner5SectionViewModel.house = set.bannerType5
                checkAllLoaded()
            },
            onFailure = {
                view.bannersLoadingError = true
                checkAllLoaded()
            }))
    }

    /**
     * The thumbnail is replaced only on success; on failure the old one stays and the section is
     * marked failed.
     */
    private fun loadHouseBanner() {
        val section = screenView.houseBannerSectionViewModel
        started(HouseBannerRequest(
            onSuccess = { section.thumbnail = it; section.setLoadFailed(false); checkAllLoaded() },
            onFailure = { section.setLoadFailed(true); checkAllLoaded() }))
    }

    /**
     * Same pattern as the house banner, with the logo as the value kept on success.
     */
    private fun loadMapBanner() {
        val section = screenView.mapBannerSectionViewModel
        started(MapBannerRequest(
            onSuccess = { section.logo = it; section.setLoadFailed(false); checkAllLoaded() },
            onFailure = { section.setLoadFailed(true); checkAllLoaded() }))
    }

    /**
     * Shop sections go into edit mode with selection off before loading. Unlike loadList, neither
     * callback here calls checkAllLoaded directly; the result goes to HomeScreen's
     * ItemsLoadedCallback and LoadErrorCallback instead.
     */
    private fun loadShop(section: dashboard.views.ItemGroupListState, variant: ShopVariant) {
        section.editMode = true
        section.selectionMode = false
        val loaded = HomeScreen.ItemsLoadedCallback(section, home)
        val failed = HomeScreen.LoadErrorCallback(section, home)
        // Items are flattened through categories and their subcategories: two categories with two
        // subcategories of three items each give twelve items, in server order.
        started(PagedListRequest(5, 1, requestUrlPath = variant.route, parseItemFunction = { Category(it) },
            onSuccess = { total, items ->
                section.setLoadFailed(false)
                @Suppress("UNCHECKED_CAST")
                loaded(total as Int, (items as List<Category>).flatMap { c -> c.subCategories.flatMap { it.items } })
            },
            onFailure = { message, code ->
                section.setLoadFailed(true)
                failed(message.toString(), code as Int?)
            }))
    }

    /** The current poll (GET poll); 404 means there is none. */
    private fun loadPoll() {
        // 404 counts as no current poll: the poll is cleared and no failure shows. Any other
        // failure code marks the section failed and leaves the previous poll in place.
        val section = screenView.pollSectionViewModel
        val request = object : SingleRequest(
            onSuccess = { poll ->
                section.setSelectedNode(poll as Poll)
                section.setLoadFailed(false)
                checkAllLoaded()
            },
            onFailure = { _, code ->
                if (code == 404) section.setSelectedNode(null)
                section.setLoadFailed(code != 404)
                checkAllLoaded()
            }) {
            // Built on each access from the configured API URL with the poll path.
            override val url: String get() = AppConfig.urls.apiUrlWithPath("poll")
            override fun parseItem(json: JSONObject): Any = HomeScreen.PollParser(json)
        }
        // Counted before execute, so a callback that arrives at once still finds the count above
        // zero.
        started(request)
        request.execute()
    }

    /**
     * Public so it can run alone; it then adds one to loadsRunning without turning the refresh
     * indicator on.
     */
    fun refreshNews() {
        val state = screenView.newsSectionViewModel
        loadList(state, "news", { NewsItem(it) }, {
            // While loading, news is in edit mode with selection mode off; success turns selection
            // mode on before the items replace the list.
            state.setEditMode(it)
            if (it) state.setSelectionMode(false)
        }) {
            state.setSelectionMode(true)
            state.items.replaceWith(it)
        }
    }

    fun refreshBulletins() {
        val state = screenView.bulletinItemsSectionViewModel
        loadList(state, "bulletin", HomeScreen.BulletinParser, { state.isVisible = it }) { state.items.replaceWith(it) }
    }

    /**
     * Keeps the list's order and length: each item is swapped for the updated one with the same
     * id, items not in [items] stay, and updated items not already listed are not added. Example:
     * list [A1, B1] with items [B2, C2] gives [A1, B2].
     */
    fun onNewsItemsUpdated(items: List<NewsItem>) {
        val list = screenView.newsSectionViewModel.items
        list.replaceWith(list.map { old -> items.firstOrNull { it.id == old.id } ?: old })
    }

    /**
     * The same in-place merge as for news, matched by bulletinId.
     */
    fun onBulletinItemUpdated(items: List<Bulletin>) {
        val list = screenView.bulletinItemsSectionViewModel.items
        list.replaceWith(list.map { old -> items.firstOrNull { it.bulletinId == (old as? Bulletin)?.bulletinId } ?: old })
    }

    /** Likes or unlikes a news item; [done] ends the like button's busy state. */
    fun changeNewsLikeStatus(item: NewsItem, done: () -> Unit) {
        // The request is not recorded in requests, so onDestroy does not cancel it; [done] runs on
        // success and on failure alike.
        LikeCommentRequest(item, onSuccess = done, onFailure = done)
    }

    fun bannerClicked(banner: Banner) {
        // A LinkList target does nothing on a banner click.
        when (val target = banner.target) {
            is Banner.BannerTarget.External -> context.openCustomTab(Uri.parse(target.url))
            is Banner.BannerTarget.Menu -> MoreMenuScreen.openMenuItem(target.moreMenuItem, navigator)
            is Banner.BannerTarget.DatingTarget -> openDatingScreen()
            is Banner.BannerTarget.LustrumTarget -> ThemeSwitcher.switchToLustrum(navigator)
            is Banner.BannerTarget.LinkList -> Unit
        }
    }

    fun linkBannerClicked(item: Banner.BannerItem) {
        when (val action = item.action) {
            is Banner.BannerItem.BannerAction.External -> context.openCustomTab(Uri.parse(action.url))
            is Banner.BannerItem.BannerAction.Menu -> MoreMenuScreen.openMenuItem(action.moreMenuItem, navigator)
        }
    }

    /** Votes for [option] (POST polls/{id}/vote); the server's answer, with the percentages, replaces the poll. */
    fun postPollOptionClicked(poll: Poll, option: Poll.PollOption) {
        val view = screenView
        // The overlay stays until the vote's answer comes; both callbacks turn it off.
        view.isLoadingOverlay = true
        // Not counted or recorded, so it neither keeps the refresh indicator on nor is cancelled
        // in onDestroy.
        ServerRequest(
            path = "polls/${poll.id}/vote",
            method = { builder, body -> HomeScreen.RequestBodyApplier(builder, body as RequestBody) },
            body = JSONObject().put("optionId", option.id),
            parseResponseFunction = HomeScreen.PollParser,
            onSuccess = {
                view.isLoadingOverlay = false
                view.pollSectionViewModel.setSelectedNode(it as Poll)
            },
            onFailure = { _, _ ->
                view.isLoadingOverlay = false
                view.alertHandler = AlertState().apply {
                    // On failure the poll stays as it was, and an alert shows whose close button
                    // runs an empty action.
                    title = resolveString(context, Strings.loadErrorTitle)
                    text = resolveString(context, Strings.loadErrorMessage)
                    setConfirmButton(resolveString(context, Strings.close)) {}
                }
            })
    }
}
