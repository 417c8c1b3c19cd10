/*
 * Mutable data class of four Int values, compared by value through data-class equality.
 */
package com.cloud.holdon.entity

data class TransactionOutBean(
    var allMoney: Int,
    var levelMoney: Int,
    var level: Int,
    var cashTime: Int
)
