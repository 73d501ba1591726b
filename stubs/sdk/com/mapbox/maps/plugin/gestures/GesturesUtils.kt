// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

/** Called when the map (not a marker) is tapped; true means the tap is handled. */
fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun MapboxMap.addOnMapClickListener(onMapClickListener: OnMapClickListener) {
    clickListeners.add(onMapClickListener)
}
