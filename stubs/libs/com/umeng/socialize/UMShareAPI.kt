// Stand-in for the Umeng share library's entry point (no share service can be had here).
package com.umeng.socialize

import android.app.Dialog
import android.content.Context

/** Holds the share boards that are open; release() closes them. */
class UMShareAPI private constructor() {
    internal val openBoards = mutableListOf<Dialog>()

    fun release() {
        openBoards.toList().forEach { it.dismiss() }
        openBoards.clear()
    }

    companion object {
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context?): UMShareAPI = instance
    }
}
