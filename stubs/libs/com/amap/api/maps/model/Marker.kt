// Stand-in for the AMap SDK's marker (a map renderer can't run here): the stand-in map draws it
// as a filled circle, scaled while a scale animation runs.
package com.amap.api.maps.model

import android.animation.ValueAnimator
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.ScaleAnimation

class Marker internal constructor(val options: MarkerOptions, private val onChange: () -> Unit) {
    private var animation: Animation? = null
    private var animator: ValueAnimator? = null

    val title: String? get() = options.titleText
    val position: LatLng? get() = options.latLng

    /** The current drawing scale, moved by a running scale animation. */
    var scaleX = 1f
        private set
    var scaleY = 1f
        private set

    fun setAnimation(animation: Animation) {
        this.animation = animation
    }

    /** Runs the set animation from its start; one already running stops first. */
    fun startAnimation() {
        val scale = animation as? ScaleAnimation ?: return
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = scale.duration
            scale.interpolator?.let { interpolator = it }
            addUpdateListener {
                val f = it.animatedValue as Float
                scaleX = scale.fromX + (scale.toX - scale.fromX) * f
                scaleY = scale.fromY + (scale.toY - scale.fromY) * f
                onChange()
            }
            start()
        }
    }
}
