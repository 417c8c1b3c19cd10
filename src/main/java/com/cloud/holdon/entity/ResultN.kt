package com.cloud.holdon.entity

/**
 * 无泛型 返回实体
 */
data class ResultN(
    //成功失败
    var success: Boolean,
    //返回信息
    var message: String
)
