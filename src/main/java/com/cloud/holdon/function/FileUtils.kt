package com.cloud.holdon.function

import android.os.Environment
import java.io.File

object FileUtils {

    /**
     * The folder downloads go to.
     */
    val downloadDir: File
        get() = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)

    fun init() {
        downloadDir.mkdirs()
    }
}
