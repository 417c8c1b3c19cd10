package com.cloud.holdon.function

import java.util.regex.Pattern

/**
 * 校验手机号
 *
 * @param mobile 手机号
 * @return 匹配返回true
 */
fun checkMobile(mobile: String): Boolean {
    // An optional "+digits" prefix, then 11 digits starting with 1 and a second digit of 3, 4, 5,
    // 7 or 8.
    val regex = "(\\+\\d+)?1[34578]\\d{9}$"
    return Pattern.matches(regex, mobile)
}

/**
 * 校验密码
 *
 * @param password 要校验的密码
 * @return 匹配返回true
 */
fun checkPassword(password: String): Boolean {
    // 6 to 16 ASCII letters or digits only.
    val regex = "^[a-zA-Z0-9]{6,16}$"
    return Pattern.matches(regex, password)
}

/**
 * 校验验证码
 *
 * @param authCode 要校验的验证码
 * @return 匹配返回true
 */
fun checkAuthCode(authCode: String): Boolean {
    // Exactly six ASCII digits.
    val regex = "^[0-9]{6}$"
    return Pattern.matches(regex, authCode)
}
