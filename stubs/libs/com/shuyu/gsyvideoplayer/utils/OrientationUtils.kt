// Stand-in for GSYVideoPlayer's orientation helper (a video renderer is a device): it turns the
// activity to landscape full screen and back on each click.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class OrientationUtils(private val activity: Activity, private val player: StandardGSYVideoPlayer) {
    /** Landscape while in full screen, portrait otherwise. */
    var screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        private set

    fun resolveByClick() {
        if (screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            player.fullscreenButton.text = "退出全屏"
            screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            player.fullscreenButton.text = "全屏"
            screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /** No orientation sensor is listened to here, so there is nothing to release. */
    fun releaseListener() {
    }
}
