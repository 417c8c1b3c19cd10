/*
 * Holds non-null integer people counts together with stLevel and enLevel.
 */
package com.cloud.holdon.entity

data class LevelSchedule(
    var currentPeople: Int,
    var needPeople: Int,
    var stLevel: Int,
    var enLevel: Int
)
