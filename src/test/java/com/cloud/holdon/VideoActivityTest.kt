/*
 * Drives the app from a new sign-up to a video: the main screen, the fourth tile of the Mine grid,
 * the first entry of the video list, then the video screen. It checks what the player was given:
 * url, title, thumbnail and state. It then checks that back first leaves full screen, and that
 * only a second back closes the screen and releases the player.
 */
package com.cloud.holdon

import android.content.pm.ActivityInfo
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cloud.holdon.activity.mine.VideoActivity
import com.cloud.holdon.activity.mine.VideoListActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoActivityTest : JobTest() {

    @Test
    fun playerGetsVideoAndBackLeavesFullScreenFirst() {
        val main = launchMain(signUp("13800000601"))
        val grid = mine(main).view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Launching main starts the battery-optimization settings request first, so that intent is
        // checked before any tile is tapped.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)
        itemAt(grid, 3).performClick()
        val videos = open(startedFrom(main), VideoListActivity::class.java)
        itemAt(videos.findViewById(R.id.recyclerView), 0).performClick()
        val screen = open(startedFrom(videos), VideoActivity::class.java)

        val player = screen.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        assertTrue(player.url!!.endsWith("/files/video1.mp4"))
        assertEquals("新手入门:如何开始挂机", player.titleTextView.text.toString())
        assertEquals(View.VISIBLE, player.titleTextView.visibility)
        assertTrue(player.thumbImageView!!.parent != null)
        // The stub player turns PLAYING only when its VideoView reports prepared, which does not
        // happen here, so PREPARING is expected.
        assertEquals(StandardGSYVideoPlayer.State.PREPARING, player.state)

        player.fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        player.backButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
        assertFalse(screen.isFinishing)
        player.backButton.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(StandardGSYVideoPlayer.State.RELEASED, player.state)
    }
}
