/*
 * Mutable, serializable record holding a client's id, phone, token, timestamp and member value.
 */
package com.cloud.holdon.entity

import java.io.Serializable

data class UserInfo(
    var clientId: Int,
    var phone: String,
    var token: String,
    var timestamp: Long,
    var member: Int
) : Serializable {
}
