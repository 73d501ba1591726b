/*
 * Shows the photo album list as a paged screen: each reload asks for the current page and hands
 * the albums to onItemsLoaded, or shows the error alert. A tapped album opens in the photo viewer,
 * pushed on this screen's navigator, and onAttach sets up the top bar from that navigator's place.
 */
package photoalbums

import app.banner.PagedListRequest
import app.core.AppConfig
import app.resources.Strings
import app.util.android.resolveString
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import nl.fentevex.base.screens.base.PaginatedListScreen
import photoalbum.viewer.PhotoAlbumViewer
import tabbar.TabItemScreen

/**
 * The list of photo albums (GET photoalbums, 20 per page).
 */
class PhotoAlbumsScreen : PaginatedListScreen() {
    override val listView: PhotoAlbumsScreenView by lazy { PhotoAlbumsScreenView(context, this) }

    override fun reload(refresh: Boolean) {
        super.reload(refresh)
        // The refresh flag is passed on to both outcomes.
        setPager(
            PagedListRequest(
                pageSize = 20,
                pageNumber = getPage(),
                requestUrlPath = "photoalbums",
                parseItemFunction = { PhotoAlbum(it) },
                onSuccess = { _, items -> onItemsLoaded(refresh, items as List<Any?>) },
                onFailure = { _, _ -> showErrorAlert(refresh) }
            )
        )
    }

    override fun onItemClicked(item: Any?) {
        (item as? PhotoAlbum)?.let(::viewerFor)?.let { navigator?.push(it) }
    }

    companion object {
        /** An album's photos in the photo viewer, starting on the first one; shared by URL. Null without photos. */
        fun viewerFor(album: PhotoAlbum): PhotoAlbumViewer? {
            // Without photo URLs the cover image stands in: photos [] and imageUrl "a.jpg" give
            // ["a.jpg"]; if both are empty the result is null, and a tap does nothing.
            val photos = album.photos.ifEmpty { listOfNotNull(album.imageUrl.takeIf { it.isNotEmpty() }) }
            return if (photos.isEmpty()) null else PhotoAlbumViewer(photos, photos.first(), true)
        }
    }

    override fun onAttach() {
        super.onAttach()
        // With no navigator both checks are false, so there is no back button and no search
        // action.
        listView.showBackButton = navigator?.isRoot == false
        // The search action shows only on the root screen of a tab.
        listView.showSearchAction = navigator?.isRoot == true && navigator is TabItemScreen
        listView.onSearchActionClicked = { openSearchScreen() }
        listView.onManagerActionClicked = { openPushItemCreateScreen() }
        listView.onNotificationsActionClicked = { openNotificationsScreen() }
        // A configured title overrides the localized default.
        listView.title = AppConfig.partSettings.getString { photoAlbumsPageTitle }
            ?: resolveString(context, Strings.photoAlbumsTitle)
    }
}
