// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps

import com.mapbox.maps.plugin.gestures.OnMapClickListener

/** The map shown by a [MapView]: its style and camera. */
class MapboxMap internal constructor() {
    /** The style last loaded. */
    var styleUri: String? = null
        private set

    /** The camera last set. */
    var cameraState: CameraOptions? = null
        private set

    internal val clickListeners = mutableListOf<OnMapClickListener>()

    fun loadStyleUri(styleUri: String) {
        this.styleUri = styleUri
    }

    fun setCamera(cameraOptions: CameraOptions) {
        cameraState = cameraOptions
    }
}
