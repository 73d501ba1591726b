/*
 * Shows houses either as a paged list or as markers on a map, switching between the two views held
 * by HousesScreenView. onAttach sets up the map, both annotation managers and the click handlers,
 * and registers onItemsUpdated in ListenerRegistry; onPause removes it again. Map data comes from
 * one "houses" request carrying the map parameters, while list data comes from paged item requests
 * in reload. Both are loaded only when needed, through checkEmptyState, which runs on attach and
 * on every view switch. Tapping a marker shows a title card above it, and tapping the card opens
 * that house.
 */
package ixvario.houses

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.drawable.toBitmap
import ixvario.Ixvario
import app.ixvario.detail.BulletinDeleteEvent
import app.banner.PagedListRequest
import app.config.ItemType
import app.core.AppConfig
import app.core.DialogState
import app.core.ListenerRegistry
import androidx.core.content.ContextCompat
import app.resources.Strings
import app.ui.titlecard.TitleSubtitleView
import app.util.android.StringResolver
import app.util.openSearchScreen
import com.google.gson.JsonObject
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import com.mapbox.maps.viewannotation.viewAnnotationOptions
import nl.fentevex.base.screens.base.PaginatedListScreen
import ui.itemlist.ItemPageRequest

/**
 * filter is passed to every list page request, and a non-null parentHouse makes the screen open on
 * the map and focuses that house after each marker refresh.
 */
class HouseMapScreen(private val itemType: ItemType, private val filter: String? = null, private val title: String,
                     private val parentHouse: Ixvario? = null, private val showMapByDefault: Boolean = false) :
    PaginatedListScreen() {
    override val listView by lazy { HousesScreenView(context, this) }

    /**
     * One card is reused for all markers, so at most one is on the map at a time.
     */
    private val markerView by lazy { TitleSubtitleView(context) }

    /**
     * These lateinit fields are assigned in onAttach, so any method that touches them before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mapboxMap: MapboxMap
    lateinit var markerBitmap: Bitmap

    lateinit var pointAnnotationManager: PointAnnotationManager
    lateinit var viewAnnotationManager: ViewAnnotationManager

    private fun loadHouses() {
        listView.setLoadingOverlay(true)

        val mapParams = listOf("map", "true")
        val request = PagedListRequest(
            pageSize = -1,
            requestUrlPath = "houses",
            params = mapParams,
            parseItemFunction = { Ixvario.factory(it) },
            onSuccess = { paging, items ->
                listView.setLoadingOverlay(false)

                listView.mapItems.clear()
                listView.mapItems.addAll(items as List<Ixvario>)
                refreshMarkers()
            },
            onFailure = { _, _ ->
                showLoadError()
            })

        setPager(request)
    }

    private fun showLoadError() {
        listView.setLoadingOverlay(false)

        val dialog = DialogState()
        dialog.title = StringResolver.getString(context, Strings.loadErrorTitle)
        dialog.text = StringResolver.getString(context, Strings.loadErrorMessage)

        // Retry runs loadHouses again, so it repeats only the map request, not the list paging.
        dialog.setConfirmButton(StringResolver.getString(context, Strings.retry), ::loadHouses)
        dialog.setCancelButton(StringResolver.getString(context, Strings.cancel))

        listView.alertHandler = dialog
    }

    /**
     * Kept as a single stored function so that onPause removes the same reference that onAttach
     * added.
     */
    private val onItemsUpdated: (List<Any>) -> Unit = fun(updates: List<Any>) {
        val items = updates.filterIsInstance<Ixvario>()
        // An update with no Ixvario in it returns here, and only the first house's type decides
        // whether the batch is skipped as a collection.
        val firstItemType = items.firstOrNull()?.type ?: return
        if (firstItemType.isCollection) {
            return
        }

        var updatedExistingItem = false
        val newList = listView.items.map { oldItem ->
            val updatedHouse = items.find { it.id == (oldItem as Ixvario).id && it !== oldItem }
            if (updatedHouse != null) {
                updatedExistingItem = true
            }

            return@map updatedHouse ?: oldItem

        }

        // The list is rebuilt only when some entry was replaced.
        if (updatedExistingItem) {
            listView.items.clear()
            listView.items.addAll(newList)
            refreshMarkers()
        }
    }

    private fun removeMarkerView() {
        viewAnnotationManager.removeViewAnnotation(markerView)
    }

    /**
     * The parent is found by exact point equality with the created annotations, so a parent with
     * no marker, such as one at 0,0, is never focused.
     */
    private fun focusSelectedHouse() {
        // Focus the specific house
        val parentHouse = parentHouse ?: return

        val markerOptions = parentHouse.toPointAnnotationOptions()
        val selectedItem = pointAnnotationManager.annotations.find { it.point == markerOptions.point }
        if (selectedItem != null) {
            showMarkerFor(selectedItem)

            mapboxMap.setCamera(
                CameraOptions.Builder()
                    .zoom(14.0)
                    .center(Point.fromLngLat(selectedItem.point.longitude(), selectedItem.point.latitude()))
                    .build()
            )
        }
    }

    private fun refreshMarkers() {
        // Clearing first keeps markers from piling up across refreshes.
        pointAnnotationManager.deleteAll()
        val items = listView.mapItems
            .filter { it.lat != 0.0 || it.lon != 0.0 }
            .map { it.toPointAnnotationOptions() }

        pointAnnotationManager.create(items)

        // Focusing runs after the markers are created, because it searches the created
        // annotations.
        focusSelectedHouse()
    }

    override fun onAttach() {
        // Set before super.onAttach runs, so loading is left to checkEmptyState at the end of this
        // method.
        setLoadOnStart(false)
        super.onAttach()

        listView.onSearchActionClicked = { this.openSearchScreen() }

        listView.title = title

        // The marker image must exist before any marker is built, and the !! throws if the theme
        // drawable cannot be loaded.
        markerBitmap = ContextCompat.getDrawable(context, AppConfig.partTheme.images.mapMarkerRes)!!.toBitmap()

        pointAnnotationManager = listView.mapView.annotations.createPointAnnotationManager()
        viewAnnotationManager = listView.mapView.viewAnnotationManager

        val cfg = AppConfig.partSettings.mapConfig
        mapboxMap = listView.mapView.getMapboxMap()
        mapboxMap.loadStyleUri("mapbox://styles/mapbox/streets-v11")
        mapboxMap.setCamera(
            CameraOptions.Builder()
                .zoom(cfg.zoomLevel)
                .center(Point.fromLngLat(cfg.longitude, cfg.latitude))
                .build()
        )

        pointAnnotationManager.addClickListener { annotation ->
            showMarkerFor(annotation)
            // Returning true marks the marker tap as handled.
            return@addClickListener true
        }

        // Hide the marker view when clicking the map
        mapboxMap.addOnMapClickListener {
            removeMarkerView()
            return@addOnMapClickListener true
        }

        // Start with map when we have a parent, otherwise when the configured setting asks for it
        if (parentHouse != null) {
            listView.showMap = true
        } else if (showMapByDefault) {
            listView.showMap = true
        }

        // Switching views reruns checkEmptyState, so each view loads the first time it is shown.
        listView.onSwitchedMapView = {
            checkEmptyState()
        }

        // Refresh the items when a house changes.
        val listeners = ListenerRegistry.listeners
        // The list is fetched or created and then stored back, so a newly created list is
        // registered too.
        val houseListeners = ListenerRegistry.listeners[Ixvario::class] ?: ArrayList()
        @Suppress("UNCHECKED_CAST")
        houseListeners.add(onItemsUpdated)
        listeners[Ixvario::class] = houseListeners

        checkEmptyState()
    }

    private fun showMarkerFor(annotation: PointAnnotation) {
        // The previous card is removed first, so tapping another marker moves the card.
        removeMarkerView()

        var title = ""
        var subtitle = ""
        var uid = ""
        try {
            val json = annotation.getData()?.asJsonObject
            title = json?.get("title")?.asString ?: ""
            subtitle = json?.get("subtitle")?.asString ?: ""
            uid = json?.get("houseId")?.asString ?: ""
        } catch (e: Exception) {
            // Unreadable data keeps the values read so far
        }

        // Without a houseId, or when that house is no longer in mapItems, no card is shown.
        if (uid.isEmpty()) return
        val clickedHouse = listView.mapItems.find { it.id == uid } ?: return

        markerView.setTitle(title)
        markerView.setSubtitle(subtitle)

        markerView.setOnClickListener { openHouse(clickedHouse) }

        // Measuring with UNSPECIFIED gives the card its natural size, which then becomes its
        // layout size.
        markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        markerView.layoutParams = FrameLayout.LayoutParams(
            markerView.measuredWidth,
            markerView.measuredHeight
        )

        viewAnnotationManager.addViewAnnotation(
            markerView,
            viewAnnotationOptions {
                geometry(annotation.point)
                associatedFeatureId(annotation.getFeatureIdentifier())
                anchor(ViewAnnotationAnchor.BOTTOM)
                // The card is lifted by the icon height, so with a 48-pixel icon its bottom edge
                // sits 48 pixels above the point.
                offsetY(annotation.iconImageBitmap?.height ?: 0)
            }
        )
    }

    /**
     * If the current view already has data, nothing is loaded, so switching back and forth keeps
     * what was fetched.
     */
    private fun checkEmptyState() {
        if (listView.showMap && listView.mapItems.isEmpty()) {
            loadHouses()
        } else if (!listView.showMap && listView.items.isEmpty()) {
            reload(true)
        }
    }

    private fun Ixvario.toPointAnnotationOptions(): PointAnnotationOptions {
        // fromLngLat takes longitude first, and the data object holds the keys showMarkerFor reads
        // back.
        return PointAnnotationOptions()
            .withPoint(Point.fromLngLat(lon, lat))
            .withIconAnchor(IconAnchor.BOTTOM)
            .withIconImage(markerBitmap)
            .withIconOffset(listOf(0.0, 5.0))
            .withData(JsonObject().apply {
                addProperty("title", title)
                addProperty("subtitle", subtitle)
                addProperty("houseId", id)
            })
    }

    override fun reload(clear: Boolean) {
        // The base reload runs first, and the new request then uses the page number returned by
        // getPage.
        super.reload(clear)

        setPager(ItemPageRequest(itemType, filter, pageNumber = getPage(), onSuccess = { paging, items ->
            onItemsLoaded(clear, items)
        }, onFailure = { _, _ ->
            showErrorAlert(clear)
        }))
    }

    override fun onItemClicked(item: Any?) {
        openHouse(item as Ixvario)
    }

    /**
     * A house with children opens a nested screen filtered by its id and with no parent house,
     * while any other house opens its detail screen.
     */
    protected fun openHouse(item: Ixvario) {
        if (item.hasChildren) { // Go into it
            navigator?.push(HouseMapScreen(item.type, item.id, item.title))
        } else { // Open the item
            navigator?.push(BulletinDeleteEvent(item))
        }
    }

    override fun onPause() {
        super.onPause()
        // Stop listening for house changes
        val listeners = ListenerRegistry.listeners
        val houseListeners = ListenerRegistry.listeners[Ixvario::class] ?: ArrayList()
        // This removes the same function reference that onAttach added, and the list is then
        // stored back.
        houseListeners.remove(onItemsUpdated)
        listeners[Ixvario::class] = houseListeners
    }
}
