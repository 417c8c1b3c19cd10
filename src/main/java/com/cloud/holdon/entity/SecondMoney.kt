package com.cloud.holdon.entity

/**
 * Each value comes as a member/no-member pair; all fields are read-only.
 */
data class SecondMoney(
    //无会员单价
    val noMemberMax: Double,
    //有会员单价
    val memberMax: Double,
    //无会员保底
    val noMemberMin: Double,
    //有会员保底
    val memberMin: Double,
    //有会员显示最大数
    val earnSecondMaxMember:Long,
    //无会员显示最多
    val earnSecondMaxNoMember : Long
)
