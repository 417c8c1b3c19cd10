/*
 * Holds a phone string, three friend counts and a nested LevelSchedule.
 */
package com.cloud.holdon.entity

data class MineInfo(
    var phone: String,
    var thrFriend: Int,
    var secFriend: Int,
    var friFriend: Int,
    var levelSchedule: LevelSchedule
)
