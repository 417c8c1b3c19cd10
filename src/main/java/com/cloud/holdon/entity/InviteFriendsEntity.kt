/*
 * Pairs a nullable url with a code string that cannot be null.
 */
package com.cloud.holdon.entity

data class InviteFriendsEntity(
    var url: String?,
    var code: String
)
