// Stand-in for GSYVideoPlayer's player registry (a video renderer is a device): it knows every
// stand-in player view alive, so all can be stopped at once.
package com.shuyu.gsyvideoplayer

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.util.Collections
import java.util.WeakHashMap

object GSYVideoPlayer {
    internal val players: MutableSet<StandardGSYVideoPlayer> =
            Collections.newSetFromMap(WeakHashMap<StandardGSYVideoPlayer, Boolean>())

    /** Stops every player and frees its media. */
    @JvmStatic
    fun releaseAllVideos() {
        players.toList().forEach { it.release() }
    }
}
