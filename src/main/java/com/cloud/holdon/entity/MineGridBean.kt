/*
 * Pairs a text label with integer image and backGround values.
 */
package com.cloud.holdon.entity

data class MineGridBean(
    var text: String,
    var image: Int,
    var backGround: Int
)
