/*
 * Covers the splash screen's start-up, which after a second on the clock fetches the earning rates
 * from the server and then opens the login screen, or the main screen with work info for a stored
 * account. launch builds the activity and advances the clock by that second. The tests check the
 * retry path while the server is down, that leaving at either stage starts no screen, and that the
 * stored isWorking flag changes the work info passed on.
 */
package com.cloud.holdon

import android.os.Looper
import android.view.View
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.SplashActivity
import com.cloud.holdon.activity.login.LoginActivity
import com.cloud.holdon.entity.WorkInfo
import io.paperdb.Paper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SplashActivityTest : JobTest() {

    private fun launch(): SplashActivity {
        val splash = build(SplashActivity::class.java).get()
        // The splash waits one second on the clock before going on, so this advance lets the
        // launch proceed.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        return splash
    }

    @Test
    fun withoutServerShowsNetworkErrorAndRetryRetries() {
        server.stop()
        val splash = launch()
        val retry = splash.findViewById<View>(R.id.retryButton)
        idleUntil("retry button") { retry.visibility == View.VISIBLE }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络链接失败"))

        server.start()
        retry.performClick()
        // The button hides as soon as it is clicked, before the retry's answer arrives.
        assertEquals(View.GONE, retry.visibility)
        assertEquals(LoginActivity::class.java.name, startedFrom(splash).component!!.className)
        // The fetched rates are kept in App.secondMoney, so matching the server's setting shows
        // that the retry's fetch succeeded.
        assertEquals(server.settings.earnSecondMaxNoMember, App.secondMoney.earnSecondMaxNoMember)
    }

    @Test
    fun leavingTheSplashStopsTheLaunch() {
        val early = build(SplashActivity::class.java)   // left within the first second
        early.pause().stop().destroy()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        val late = build(SplashActivity::class.java)    // left while the rates are being fetched
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        // Tasks run one at a time only until dis reports disposed, and the screen is destroyed at
        // that point rather than after further idling.
        while (!late.get().dis.isDisposed) shadowOf(Looper.getMainLooper()).runOneTask()
        late.pause().stop().destroy()
        idleAWhile()
        // Neither screen may start another activity once it has been destroyed.
        assertNull(shadowOf(early.get()).nextStartedActivity)
        assertNull(shadowOf(late.get()).nextStartedActivity)
    }

    @Test
    fun storedAccountPushesWorkingFlagThenOpensMainWithWorkInfo() {
        Paper.book().write("userInfo", signUp("13800000011"))
        val idle = startedFrom(launch())
        assertEquals(MainActivity::class.java.name, idle.component!!.className)
        assertEquals(2, (idle.getSerializableExtra("workInfo") as WorkInfo).is_have)

        // The app was working when it was closed: the flag restarts the run on the server.
        Paper.book().write("isWorking", true)
        // With the flag set, the splash restarts the run on the server first, so the work info
        // passed on reads 4 instead of 2, and App.workInfo holds the same value.
        val working = startedFrom(launch()).getSerializableExtra("workInfo") as WorkInfo
        assertEquals(4, working.is_have)
        assertEquals(working, App.workInfo)
    }
}
