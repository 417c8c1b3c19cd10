// Stand-in for the Umeng share library's image media (no share service can be had here).
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap

/** An image to share, from a bitmap or from a drawable/mipmap resource. */
class UMImage private constructor(val bitmap: Bitmap?, val resId: Int) {
    enum class CompressStyle { QUALITY }

    var compressStyle: CompressStyle? = null
    var compressFormat: Bitmap.CompressFormat? = null
    var thumb: UMImage? = null
        private set

    constructor(context: Context?, bitmap: Bitmap) : this(bitmap, 0)
    constructor(context: Context?, resId: Int) : this(null as Bitmap?, resId)

    fun setThumb(thumb: UMImage) {
        this.thumb = thumb
    }
}
