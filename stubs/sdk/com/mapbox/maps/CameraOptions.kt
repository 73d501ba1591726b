// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps

import com.mapbox.geojson.Point

/** Where the camera looks: its centre and zoom level. */
class CameraOptions private constructor(val center: Point?, val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?): Builder = apply { this.center = center }

        fun zoom(zoom: Double?): Builder = apply { this.zoom = zoom }

        fun build(): CameraOptions = CameraOptions(center, zoom)
    }
}
