// Stand-in for the AMap SDK's camera position (a map renderer can't run here).
package com.amap.api.maps.model

/** Where the camera looks: its centre, zoom level, tilt and bearing in degrees. */
data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)
