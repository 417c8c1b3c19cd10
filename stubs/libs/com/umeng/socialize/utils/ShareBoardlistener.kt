// Stand-in for the Umeng share library's share board listener (no share service can be had here).
package com.umeng.socialize.utils

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform

/** Told which board entry was picked; an added button comes with a null platform. */
interface ShareBoardlistener {
    fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?)
}
