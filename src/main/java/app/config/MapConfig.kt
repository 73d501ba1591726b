/*
 * Holds the starting map position and zoom, read from "latitude", "longitude" and "zoomLevel";
 * each fallback passed to getRequiredDouble repeats the constructor default, so changing one means
 * changing both.
 */
package app.config

import app.util.android.getRequiredDouble
import org.json.JSONObject

class MapConfig(
    val latitude: Double = 52.27905416821369,
    val longitude: Double = 5.1709311081008025,
    val zoomLevel: Double = 6.0,
) {
    companion object {
        fun fromJson(jsonObject: JSONObject): MapConfig {
            return MapConfig(
                latitude = jsonObject.getRequiredDouble("latitude", 52.27905416821369),
                longitude = jsonObject.getRequiredDouble("longitude", 5.1709311081008025),
                zoomLevel = jsonObject.getRequiredDouble("zoomLevel", 6.0),
            )
        }
    }
}
