package com.cloud.holdon.entity

/**
 * Data is nullable whatever success says, so callers must null-check it.
 */
data class Result<T>(
    //成功失败
    var success: Boolean,
    //返回信息
    var message: String,
    //返回数据
    var data: T?
)
