// Stand-in for the AMap SDK's marker scale animation (a map renderer can't run here).
package com.amap.api.maps.model.animation

/** Scales a marker from (fromX, fromY) to (toX, toY). */
class ScaleAnimation(val fromX: Float, val toX: Float, val fromY: Float, val toY: Float) : Animation()
