// Stand-in for the Umeng share library's web link media (no share service can be had here).
package com.umeng.socialize.media

/** A link to share, with the title and description sent along with it. */
class UMWeb(val url: String) {
    var title: String? = null
    var description: String? = null
    var thumb: UMImage? = null
        private set

    fun setThumb(thumb: UMImage) {
        this.thumb = thumb
    }
}
