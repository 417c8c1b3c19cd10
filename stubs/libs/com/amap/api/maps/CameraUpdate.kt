// Stand-in for the AMap SDK's camera update and its factory (a map renderer can't run here).
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

/** A move of the camera to a given position. */
class CameraUpdate internal constructor(val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
}
