package com.cloud.holdon

import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds: presenters' answers come back through it from other threads. */
fun idleUntil(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Puts a TestScheduler in place of RxJava's computation scheduler, so intervals step on demand. */
fun testClock(): TestScheduler {
    val scheduler = TestScheduler()
    RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    return scheduler
}
