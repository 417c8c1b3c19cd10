/*
 * Holds integer money totals and an is_member flag, each nullable.
 */
package com.cloud.holdon.entity

data class HomeInfo(
    var allMoney: Int?,
    var nowAllMoney: Int?,
    var thrMoney: Int?,
    var secMoney: Int?,
    var yesMoney: Int?,
    var firMoney: Int?,
    var is_member: Int?
)
