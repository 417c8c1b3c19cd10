// Stand-in for the AMap SDK's marker icon and its factory (a map renderer can't run here).
package com.amap.api.maps.model

/** A marker icon, named by its drawable/mipmap resource. */
class BitmapDescriptor(val resId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}
