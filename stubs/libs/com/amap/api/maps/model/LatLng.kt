// Stand-in for the AMap SDK's coordinate (a map renderer can't run here).
package com.amap.api.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
