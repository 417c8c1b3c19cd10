// Stand-in for the Umeng share library's platform list (no share service can be had here).
package com.umeng.socialize.bean

/** The share targets the app lists, each with the word shown on the share board. */
enum class SHARE_MEDIA(val showWord: String) {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    WEIXIN_FAVORITE("微信收藏")
}
