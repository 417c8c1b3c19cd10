package com.cloud.holdon.function

/**
 * Converts cents to a decimal string: 1234 gives "12.34", and null gives "0.00".
 */
fun moneyFormat(m: Int?): String {
    return if (m == null) {
        "0.00"
    } else {
        val temp = m.toDouble() / 100
        String.format("%.2f", temp)
    }


}

/**
 * elapsed is in seconds: 3725 gives "01:02:05".
 */
fun timeFormat(elapsed: Long): String {
    val second: Int
    val minute: Int
    val hour: Int

    second = (elapsed % 60).toInt()
    minute = (elapsed / 60 % 60).toInt()
    hour = (elapsed / 60 / 60).toInt()
    return String.format("%02d:%02d:%02d", hour, minute, second)
}
