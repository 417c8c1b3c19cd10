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
        assertEquals(View.GONE, retry.visibility)
        assertEquals(LoginActivity::class.java.name, startedFrom(splash).component!!.className)
        assertEquals(server.settings.earnSecondMaxNoMember, App.secondMoney.earnSecondMaxNoMember)
    }

    @Test
    fun leavingWithinTheFirstSecondStopsTheLaunch() {
        val splash = build(SplashActivity::class.java)
        splash.pause().stop().destroy()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun storedAccountPushesWorkingFlagThenOpensMainWithWorkInfo() {
        Paper.book().write("userInfo", signUp("13800000011"))
        val idle = startedFrom(launch())
        assertEquals(MainActivity::class.java.name, idle.component!!.className)
        assertEquals(2, (idle.getSerializableExtra("workInfo") as WorkInfo).is_have)

        // The app was working when it was closed: the flag restarts the run on the server.
        Paper.book().write("isWorking", true)
        val working = startedFrom(launch()).getSerializableExtra("workInfo") as WorkInfo
        assertEquals(4, working.is_have)
        assertEquals(working, App.workInfo)
    }
}
