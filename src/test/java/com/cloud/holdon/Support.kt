package com.cloud.holdon

import android.graphics.Bitmap
import android.os.Looper
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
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

/** Runs the main looper for about a second, for answers that are not to come. */
fun idleAWhile() = repeat(50) {
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idle()
}

/** What RxJava reports from now on as undeliverable: on a device, each is a crash. */
fun crashes(): List<Throwable> = ArrayList<Throwable>().also { errors -> RxJavaPlugins.setErrorHandler { errors.add(it) } }

/** Puts a TestScheduler in place of RxJava's computation scheduler, so intervals step on demand. */
fun testClock(): TestScheduler {
    val scheduler = TestScheduler()
    RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    return scheduler
}

/** The text of the QR code the app drew into [bitmap] (a pure code, as BitmapUtil makes it). */
fun decodeQr(bitmap: Bitmap): String {
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
    return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
}
