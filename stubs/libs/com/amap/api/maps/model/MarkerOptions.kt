// Stand-in for the AMap SDK's marker options (a map renderer can't run here).
package com.amap.api.maps.model

/** What a marker is made from; each setter returns the options for chaining. */
class MarkerOptions {
    var latLng: LatLng? = null
        private set
    var titleText: String? = null
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 0.5f
        private set
    var iconDescriptor: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng): MarkerOptions {
        this.latLng = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        titleText = title
        return this
    }

    fun anchor(u: Float, v: Float): MarkerOptions {
        anchorU = u
        anchorV = v
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        iconDescriptor = icon
        return this
    }
}
