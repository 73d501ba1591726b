// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps.viewannotation

import android.view.View
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationAnchor

/** Where a view annotation goes on the map. */
class ViewAnnotationOptions private constructor(
    val geometry: Point?,
    val associatedFeatureId: String?,
    val anchor: ViewAnnotationAnchor?,
    val offsetY: Int?,
) {
    class Builder {
        private var geometry: Point? = null
        private var associatedFeatureId: String? = null
        private var anchor: ViewAnnotationAnchor? = null
        private var offsetY: Int? = null

        fun geometry(geometry: Point): Builder = apply { this.geometry = geometry }

        fun associatedFeatureId(associatedFeatureId: String?): Builder = apply { this.associatedFeatureId = associatedFeatureId }

        fun anchor(anchor: ViewAnnotationAnchor): Builder = apply { this.anchor = anchor }

        fun offsetY(offsetY: Int): Builder = apply { this.offsetY = offsetY }

        fun build(): ViewAnnotationOptions = ViewAnnotationOptions(geometry, associatedFeatureId, anchor, offsetY)
    }
}

fun viewAnnotationOptions(block: ViewAnnotationOptions.Builder.() -> Unit): ViewAnnotationOptions =
    ViewAnnotationOptions.Builder().apply(block).build()

/** Views shown on the map at a position; this stand-in adds them to the map view as children. */
class ViewAnnotationManager internal constructor(private val mapView: MapView) {
    fun addViewAnnotation(view: View, options: ViewAnnotationOptions) {
        mapView.addView(view)
    }

    fun removeViewAnnotation(view: View): Boolean {
        if (view.parent !== mapView) return false
        mapView.removeView(view)
        return true
    }
}
