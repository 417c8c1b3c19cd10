package com.cloud.holdon.download

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.widget.Toast
import com.cloud.holdon.RxBus
import com.cloud.holdon.function.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the "url" extra to the file "name" in the download folder, one at a time on a worker
 * thread, posting Download progress on RxBus. A finished apk is offered for install; any other
 * file (image, video) is handed to the media scanner so the gallery shows it.
 */
class DownloadService : IntentService("DownloadService") {

    override fun onHandleIntent(intent: Intent?) {
        val url = intent?.getStringExtra("url") ?: return
        val name = intent.getStringExtra("name") ?: return
        FileUtils.init()
        val file = File(FileUtils.downloadDir, name)
        try {
            download(url, file)
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
            }
            return
        }
        if (name.endsWith(".apk")) {
            install(file)
        } else {
            val scan = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scan.data = Uri.fromFile(file)
            sendBroadcast(scan)
        }
    }

    private fun download(url: String, file: File) {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
            val body = response.body()!!
            val total = body.contentLength()
            var done = 0L
            var progress = 0
            RxBus.get().post(Download(0))
            body.byteStream().use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        done += count
                        // Posted only when the percentage moves; an unknown length shows 0 until done.
                        val now = if (total > 0) (done * 100 / total).toInt() else 0
                        if (now > progress) {
                            progress = now
                            RxBus.get().post(Download(progress))
                        }
                    }
                }
            }
            if (progress < 100) RxBus.get().post(Download(100))
        }
    }

    private fun install(file: File) {
        // With targetSdk 24 and up, a file:// uri handed to another app throws
        // FileUriExposedException unless the VM policy that watches for it is lifted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
