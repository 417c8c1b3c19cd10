// Stand-in for the AMap SDK's map controller (a map renderer can't run here): it keeps the camera
// and the markers, which its MapView draws.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class AMap internal constructor(private val onChange: () -> Unit) {
    private val markers = mutableListOf<Marker>()

    val uiSettings = UiSettings()
    var cameraPosition: CameraPosition? = null
        internal set
    var mapStylePath: String? = null
        private set
    /** Kept only: the stand-in draws no map style. */
    var isMapCustomEnable = false

    /** The markers now on the map, oldest first. */
    val mapScreenMarkers: List<Marker> get() = markers.toList()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        onChange()
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options, onChange)
        markers.add(marker)
        onChange()
        return marker
    }

    fun clear() {
        markers.clear()
        onChange()
    }

    fun setCustomMapStylePath(path: String) {
        mapStylePath = path
    }
}
