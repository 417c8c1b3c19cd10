// Stand-in for the AMap SDK's marker animations (a map renderer can't run here).
package com.amap.api.maps.model.animation

import android.view.animation.Interpolator

/** A marker animation: how long it runs and how its progress is eased. */
abstract class Animation {
    internal var duration = 0L
        private set
    internal var interpolator: Interpolator? = null
        private set

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }
}
