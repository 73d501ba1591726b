// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps.extension.style.layers.properties.generated

/** The part of a marker icon that is placed at its position. */
enum class IconAnchor {
    CENTER, TOP, BOTTOM, LEFT, RIGHT,
}
