// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps

/** The side of a view annotation that is placed at its position. */
enum class ViewAnnotationAnchor {
    CENTER, TOP, BOTTOM, LEFT, RIGHT,
}
