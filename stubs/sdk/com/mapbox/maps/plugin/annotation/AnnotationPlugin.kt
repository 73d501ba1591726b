// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView

/** Creates the annotation managers of one map view. */
class AnnotationPlugin internal constructor(internal val mapView: MapView)

/** The annotation plugin of this map view. */
val MapView.annotations: AnnotationPlugin
    get() = AnnotationPlugin(this)
