// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.geojson

/** A geographic position: longitude and latitude in degrees. */
data class Point private constructor(private val lng: Double, private val lat: Double) {
    fun longitude(): Double = lng

    fun latitude(): Double = lat

    companion object {
        @JvmStatic
        fun fromLngLat(longitude: Double, latitude: Double): Point = Point(longitude, latitude)
    }
}
