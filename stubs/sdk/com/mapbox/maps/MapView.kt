// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps

import android.content.Context
import android.widget.FrameLayout
import com.mapbox.maps.viewannotation.ViewAnnotationManager

/** The view that shows a map; view annotations are added to it as children. */
open class MapView(context: Context) : FrameLayout(context) {
    private val mapboxMap = MapboxMap()

    val viewAnnotationManager: ViewAnnotationManager = ViewAnnotationManager(this)

    fun getMapboxMap(): MapboxMap = mapboxMap
}
