package com.cloud.holdon

import android.widget.EditText
import com.cloud.holdon.function.checkAuthCode
import com.cloud.holdon.function.checkMobile
import com.cloud.holdon.function.checkPassword
import com.cloud.holdon.function.moneyFormat
import com.cloud.holdon.function.nextDouble
import com.cloud.holdon.function.nextInt
import com.cloud.holdon.function.setRegion
import com.cloud.holdon.function.timeFormat
import com.cloud.holdon.function.toMd5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the entry and work jobs rest on: field checks, money and time display, random steps. */
@RunWith(RobolectricTestRunner::class)
class FunctionsTest {

    @Test
    fun fieldChecks() {
        assertTrue(checkMobile("13812345678"))
        assertTrue(checkMobile("+8618812345678"))
        assertFalse(checkMobile("12812345678"))     // second digit 2
        assertFalse(checkMobile("1381234567"))      // 10 digits
        assertTrue(checkPassword("abc123"))
        assertTrue(checkPassword("a".repeat(16)))
        assertFalse(checkPassword("abc12"))
        assertFalse(checkPassword("a".repeat(17)))
        assertFalse(checkPassword("abc 123"))
        assertTrue(checkAuthCode("012345"))
        assertFalse(checkAuthCode("12345a"))
        assertEquals("e10adc3949ba59abbe56e057f20f883e", "123456".toMd5())
    }

    @Test
    fun moneyAndTimeDisplay() {
        assertEquals("12.34", moneyFormat(1234))
        assertEquals("12.30", moneyFormat(1230))
        assertEquals("0.00", moneyFormat(null))
        assertEquals("01:02:05", timeFormat(3725))
        assertEquals("12:00:00", timeFormat(12 * 3600))
    }

    @Test
    fun regionWithoutUpperBoundLeavesInputAlone() {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.setRegion(1, -1)
        field.setText("5")
        assertEquals("5", field.text.toString())
    }

    @Test
    fun randomBoundsAreInclusiveAndChecked() {
        val seen = (1..500).map { nextInt(1, 3) }.toSet()
        assertEquals(setOf(1, 2, 3), seen)
        assertEquals(2.5, nextDouble(2.5, 2.5), 0.0)
        assertTrue((1..100).map { nextDouble(0.1, 0.2) }.all { it >= 0.1 && it < 0.2 })
        assertTrue(runCatching { nextInt(3, 1) }.isFailure)
    }
}
