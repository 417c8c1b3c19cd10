package com.cloud.holdon

import android.view.View
import com.cloud.holdon.activity.SplashActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun withoutServerShowsNetworkErrorAndRetryButton() {
        val clock = testClock()
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val retry = activity.findViewById<View>(R.id.retryButton)
        assertEquals(View.GONE, retry.visibility)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idleUntil("retry button") { retry.visibility == View.VISIBLE }
        assert(ShadowToast.getTextOfLatestToast().startsWith("网络链接失败"))
        retry.performClick()
        assertEquals(View.GONE, retry.visibility)
        idleUntil("second error") { retry.visibility == View.VISIBLE }
    }
}
