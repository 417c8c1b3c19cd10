/*
 * Turns integer amounts and elapsed seconds into display strings.
 */
package com.cloud.holdon.function

fun moneyFormat(m: Int?): String {
    return if (m == null) {
        "0.00"
    } else {
        // Treats m as hundredths: 1234 gives "12.34".
        String.format("%.2f", m.toDouble() / 100)
    }


}

fun timeFormat(elapsed: Long): String {
    val second = (elapsed % 60).toInt()
    val minute = (elapsed / 60 % 60).toInt()
    // Hours are not wrapped: 90061 seconds gives 25:01:01.
    val hour = (elapsed / 60 / 60).toInt()
    return String.format("%02d:%02d:%02d", hour, minute, second)
}
