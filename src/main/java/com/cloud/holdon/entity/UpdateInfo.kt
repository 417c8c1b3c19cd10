package com.cloud.holdon.entity

/**
 * versionCode is an Int that compares numerically; updateTime is an unparsed String.
 */
data class UpdateInfo(
    //是否强制
    var forced : Boolean,
    //最新版本名
    var versionName :String,
    //下载链接
    var downUrl : String,
    //最新versionCode
    var versionCode : Int,
    //ID
    var id : Int,
    //更新内容
    var content: String,
    //更新时间
    var updateTime: String
)
