package dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.config.DashboardStructureItem
import app.content.Banner
import app.content.Logo
import app.content.Thumbnail
import app.core.AppConfig
import app.core.ListenerRegistry
import common.ConfettiPresets
import dashboard.views.ItemGroupListState
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party

/*
 * The dashboard's section states and the members its view, banners and handlers read, under the
 * names they use.
 */

/** The state of a banner slot (banner1..5): the banner and its click callbacks. */
typealias DialogState = DashboardHouseState

val DashboardHouseState.banner: Banner? get() = house

/** A tap on the banner itself. */
fun DashboardHouseState.onBannerClick(banner: Banner) = onItemClick(banner)

/** A tap on one link of a link-list banner. */
fun DashboardHouseState.onBannerItemClick(item: Banner.BannerItem) = onBannerClick(item)

@Composable
fun DashboardHouseState.bannerSection(isFirst: Boolean) = DashboardBanner(this, isFirst)

/** The house banner (GET houseBanner) and its click callback. */
class HouseBannerViewModel {
    var thumbnail: Thumbnail? by mutableStateOf(null)
    var onThumbnailClick: (Thumbnail) -> Unit = {}
}

/** The map banner (GET mapBanner) and its click callback. */
class MapBannerViewModel {
    var logo: Logo? by mutableStateOf(null)
    var onLogoClick: (Logo) -> Unit = {}
}

/** The map banner section's state, under the name the dashboard view uses. */
typealias ItemPickerState = MapBannerViewModel

@Composable
fun HouseBannerViewModel.houseBannerSection(item: DashboardStructureItem) = DashboardHouseBannerSection(this, item)

@Composable
fun MapBannerViewModel.mapBannerSection(item: DashboardStructureItem) = DashboardMapBannerSection(this, item)

/**
 * Sections whose last load failed; the view shows the error bar while any is here. Snapshot state,
 * so the bar follows it.
 */
internal val failedSections = mutableStateMapOf<Any, Boolean>()

/** Whether this section's last load failed. */
fun Any.hasItems(): Boolean = failedSections[this] == true

/** Whether the poll's last load failed. */
fun dashboard.views.SearchTreeState.isEmpty(): Boolean = failedSections[this] == true

internal fun Any.setLoadFailed(failed: Boolean) {
    if (failed) failedSections[this] = true else failedSections.remove(this)
}

val AppConfig.dashboardStructure get() = AppConfig.partSettings.dashboardStructure
val AppConfig.countdown get() = AppConfig.partSettings.countdown
val AppConfig.notificationsEnabled get() = AppConfig.partSettings.notificationsEnabled

fun ConfettiPresets.primaryParties(): List<Party> = burst()
fun ConfettiPresets.secondaryParties(): List<Party> = shower()

@Composable
fun ConfettiEffect(modifier: Modifier, parties: List<Party>) = KonfettiView(modifier = modifier, parties = parties)

internal fun ListenerRegistry.listeners() = listeners

internal fun dashboard.views.ItemListState.items() = items

internal var ItemGroupListState.editMode: Boolean
    get() = getEditMode()
    set(value) = setEditMode(value)
internal var ItemGroupListState.selectionMode: Boolean
    get() = getSelectionMode()
    set(value) = setSelectionMode(value)
