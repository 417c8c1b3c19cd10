// Stand-in for the AMap SDK's map view (a map renderer can't run here): a plain view that draws
// each marker as a filled circle, placed linearly from its lat/lng around the camera centre.
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val map = AMap { postInvalidate() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(230, 81, 0) }

    init {
        setBackgroundColor(Color.rgb(200, 222, 240))
    }

    /** The camera is set by the caller right after (OperationFragment.initMap), so nothing is restored. */
    fun onCreate(savedInstanceState: Bundle?) {
    }

    fun onResume() {
        invalidate()
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    fun onPause() {
    }

    fun onDestroy() {
        map.clear()
    }

    fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val camera = map.cameraPosition ?: return
        val density = resources.displayMetrics.density
        // 256 dp of map per 360 degrees at zoom 0, doubling with each zoom level.
        val perDegree = 256 * density * Math.pow(2.0, camera.zoom.toDouble()) / 360
        val diameter = 16 * density
        for (marker in map.mapScreenMarkers) {
            val at = marker.position ?: continue
            val x = width / 2f + ((at.longitude - camera.target.longitude) * perDegree).toFloat() +
                    (0.5f - marker.options.anchorU) * diameter * marker.scaleX
            val y = height / 2f - ((at.latitude - camera.target.latitude) * perDegree).toFloat() +
                    (0.5f - marker.options.anchorV) * diameter * marker.scaleY
            canvas.drawCircle(x, y, diameter / 2 * Math.max(marker.scaleX, marker.scaleY), paint)
        }
    }
}
