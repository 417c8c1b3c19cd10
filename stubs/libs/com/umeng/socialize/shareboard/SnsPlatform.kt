// Stand-in for the Umeng share library's share board entry (no share service can be had here).
package com.umeng.socialize.shareboard

/** One entry of the share board: the word it shows and the keyword its listener checks. */
class SnsPlatform(@JvmField val mShowWord: String, @JvmField val mKeyword: String)
