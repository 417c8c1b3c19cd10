package com.cloud.holdon.entity

import java.io.Serializable

/**
 * Serializable record of one work table's phone, times, earnings, member value, code, state and
 * remaining time.
 */
data class WorkTable(
    var id: String,
    var phone: String,
    var startTime: String,
    val allTime: Int,
    var earnMoney: String,
    var endTime: String,
    var member: Int,
    var tableCode: String,
    var state: Int,
    var remainTime: Int,
    var updateTime: String
) : Serializable {
}
