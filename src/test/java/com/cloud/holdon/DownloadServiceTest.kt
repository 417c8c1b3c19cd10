package com.cloud.holdon

import android.content.Intent
import android.net.Uri
import com.cloud.holdon.download.Download
import com.cloud.holdon.download.DownloadService
import com.cloud.holdon.function.FileUtils
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DownloadServiceTest : JobTest() {

    private val app = RuntimeEnvironment.getApplication()

    /** Starts DownloadService as Android would and waits for the file [name]; returns the progress it posted. */
    private fun download(path: String, name: String): List<Int> {
        val progress = Collections.synchronizedList(mutableListOf<Int>())
        val events = RxBus.get().toFlowable(Download::class.java).subscribe { progress.add(it.progress) }
        val intent = Intent(app, DownloadService::class.java).putExtra("url", BASE_URL + path).putExtra("name", name)
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        idleUntil("download of $name") { progress.lastOrNull() == 100 }
        events.dispose()
        return progress
    }

    @Test
    fun savesFileUnderItsNamePostsProgressAndOffersApk() {
        val progress = download("files/holdon-1.1.apk", "holdon.apk")
        assertEquals(100, progress.last())
        assertEquals(progress.sorted(), progress)
        val apk = File(FileUtils.downloadDir, "holdon.apk")
        var install: Intent? = null
        idleUntil("install offer") { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals(Uri.fromFile(apk), install!!.data)
        assertEquals("placeholder apk files/holdon-1.1.apk", apk.readText())

        download("files/video1.mp4", "video1.mp4")
        val video = File(FileUtils.downloadDir, "video1.mp4")
        idleUntil("gallery scan") { shadowOf(app).broadcastIntents.any { it.data == Uri.fromFile(video) } }
        assertEquals("placeholder video files/video1.mp4", video.readText())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
