/*
 * Draws random numbers between min and max, throwing when max is below min.
 */
package com.cloud.holdon.function

import android.util.Log
import java.util.Random

/**
 * 随机数
 */
@Throws(Exception::class)
fun nextDouble(min: Double, max: Double): Double {
    Log.e("====$min", "----$max")
    if (max < min) {
        throw Exception("min < max")
    }
    return if (min == max) {
        // Random.nextDouble is below 1, so max itself is never returned unless it equals min.
        min
    } else min + (max - min) * Random().nextDouble()

}

@Throws(Exception::class)
fun nextInt(min: Int, max: Int): Int {

    if (max < min) {
        throw Exception("min < max")
    }

    return if (min == max) {
        // Adding 1 makes max inclusive: nextInt(3, 5) draws 0 to 2 and returns 3, 4 or 5.
        min
    } else min + Random().nextInt(max - min + 1)

}
