package com.cloud.holdon.function

import java.security.MessageDigest

/**
 * MD5 of the UTF-8 bytes as lower-case hex: "123456" gives "e10adc3949ba59abbe56e057f20f883e".
 */
fun String.toMd5(): String =
        MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
