// Stand-in for the AMap SDK's gesture and control settings (a map renderer can't run here): the
// stand-in map has no gestures or controls, so the flags are only kept.
package com.amap.api.maps

class UiSettings {
    var isScrollGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isZoomControlsEnabled = true
}
