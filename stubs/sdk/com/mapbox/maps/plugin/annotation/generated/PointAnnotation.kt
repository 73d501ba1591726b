// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.maps:android), which no registry here
// serves. It holds only the members the app calls; it draws no map.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import android.widget.ImageView
import com.mapbox.maps.MapView
import com.google.gson.JsonElement
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

/** A marker on the map. */
class PointAnnotation internal constructor(
    private val id: Long,
    val point: Point,
    val iconImageBitmap: Bitmap?,
    private val data: JsonElement?,
) {
    fun getData(): JsonElement? = data

    fun getFeatureIdentifier(): String = id.toString()
}

/** What a new marker looks like and where it goes. */
class PointAnnotationOptions {
    var point: Point? = null
        private set
    var iconImageBitmap: Bitmap? = null
        private set
    var iconAnchor: IconAnchor? = null
        private set
    var iconOffset: List<Double>? = null
        private set
    var data: JsonElement? = null
        private set

    fun withPoint(point: Point): PointAnnotationOptions = apply { this.point = point }

    fun withIconAnchor(iconAnchor: IconAnchor): PointAnnotationOptions = apply { this.iconAnchor = iconAnchor }

    fun withIconImage(iconImage: Bitmap): PointAnnotationOptions = apply { this.iconImageBitmap = iconImage }

    fun withIconOffset(iconOffset: List<Double>): PointAnnotationOptions = apply { this.iconOffset = iconOffset }

    fun withData(data: JsonElement): PointAnnotationOptions = apply { this.data = data }
}

/** Called when a marker is tapped; true means the tap is handled. */
fun interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

/** The markers of one map. */
class PointAnnotationManager internal constructor(private val mapView: MapView) {
    private var nextId = 0L
    private val clickListeners = mutableListOf<OnPointAnnotationClickListener>()
    private val markerViews = mutableListOf<ImageView>()

    val annotations = mutableListOf<PointAnnotation>()

    /** Each marker is placed on the map view as its icon, described by its data's "title"; a tap on it goes to the click listeners. */
    fun create(options: List<PointAnnotationOptions>): List<PointAnnotation> {
        val created = options.mapNotNull { option ->
            option.point?.let { PointAnnotation(nextId++, it, option.iconImageBitmap, option.data) }
        }
        annotations.addAll(created)
        created.forEach { annotation ->
            markerViews += ImageView(mapView.context).apply {
                annotation.iconImageBitmap?.let { setImageBitmap(it) }
                contentDescription = runCatching { annotation.getData()?.asJsonObject?.get("title")?.asString }.getOrNull()
                setOnClickListener { clickListeners.any { it.onAnnotationClick(annotation) } }
                mapView.addView(this)
            }
        }
        return created
    }

    fun deleteAll() {
        annotations.clear()
        markerViews.forEach { mapView.removeView(it) }
        markerViews.clear()
    }

    fun addClickListener(listener: OnPointAnnotationClickListener): Boolean = clickListeners.add(listener)
}

/** A new marker manager for the map of this plugin. */
fun AnnotationPlugin.createPointAnnotationManager(): PointAnnotationManager = PointAnnotationManager(mapView)
