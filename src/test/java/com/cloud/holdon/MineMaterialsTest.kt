/*
 * Covers the video, promotion and help screens opened from the profile grid, and the downloads a
 * long press starts. A long press shows a confirm alert; confirming asks for storage permissions
 * through RxPermissions, and answerStorage hands the answer straight to that library's fragment.
 * Only a grant leads to a DownloadService start, which startedService polls for, while a denial
 * shows an alert whose positive button asks again. The last test builds the video list directly
 * from an intent to check the file name chosen for a link that has no extension.
 */
package com.cloud.holdon

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cloud.holdon.activity.mine.GeneralizeActivity
import com.cloud.holdon.activity.mine.HelpCenterActivity
import com.cloud.holdon.activity.mine.VideoActivity
import com.cloud.holdon.activity.mine.VideoListActivity
import com.cloud.holdon.download.DownloadService
import com.cloud.holdon.entity.MineGeneralizeBean
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class MineMaterialsTest : JobTest() {

    /**
     * Both permissions are answered together in this order, matching the two results that
     * answerStorage passes.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Confirms the download alert that a long press on [position] of [list] shows. */
    private fun longPressAndConfirm(list: RecyclerView, position: Int) {
        itemAt(list, position).performLongClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Answers the storage permission request that [screen] makes, as the user would. */
    private fun answerStorage(screen: Activity, result: Int) {
        // Robolectric reports the permission prompt as a started activity with this action; the
        // result is then delivered by hand to the fragment that RxPermissions added under its tag,
        // with that fragment's request code.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, startedFrom(screen).action)
        (screen.fragmentManager.findFragmentByTag(RxPermissions.TAG) as RxPermissionsFragment)
                .onRequestPermissionsResult(RxPermissionsFragment.REQUEST_CODE, storage, intArrayOf(result, result))
    }

    /** The next DownloadService start from [from], once made. */
    private fun startedService(from: Activity): Intent {
        var next: Intent? = null
        idleUntil("a download") {
            // nextStartedService removes one start on each call, so earlier service starts are
            // passed over until the DownloadService one arrives.
            next = shadowOf(from).nextStartedService
            next?.component?.className == DownloadService::class.java.name
        }
        return next!!
    }

    @Test
    fun gridOpensVideosPromotionsAndHelp() {
        val main = launchMain(signUp("13800000201"))
        val grid = mine(main).view!!.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)

        // Cell 3 is the first fixed link after the three count cells; cells 4 and 5 follow further
        // down.
        itemAt(grid, 3).performClick()
        val videos = open(startedFrom(main), VideoListActivity::class.java)
        val list = videos.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("如何提现到微信", itemAt(list, 1).findViewById<TextView>(R.id.textTitle).text.toString())
        itemAt(list, 0).performClick()
        val video = startedFrom(videos)
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        // The clicked item reaches the player as a serializable MineGeneralizeBean under the data
        // extra.
        assertEquals("新手入门:如何开始挂机", (video.getSerializableExtra("data") as MineGeneralizeBean).materialTitle)
        longPressAndConfirm(list, 1)
        answerStorage(videos, PackageManager.PERMISSION_GRANTED)
        val download = startedService(videos)
        assertTrue(download.getStringExtra("url").endsWith("/files/video2.mp4"))
        // The saved name is digits followed by the link's own extension, here .mp4.
        assertTrue(download.getStringExtra("name").matches(Regex("\\d+\\.mp4")))

        itemAt(grid, 4).performClick()
        val promotions = open(startedFrom(main), GeneralizeActivity::class.java)
        longPressAndConfirm(promotions.findViewById(R.id.recyclerView), 0)
        // A denial starts no download; the alert below offers to ask again instead.
        answerStorage(promotions, PackageManager.PERMISSION_DENIED)
        val retry = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("拒绝读写权限,HoldOn将无法为您进行下载服务", shadowOf(retry).message.toString())
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the alert requests the permissions again, so a second answer, this time a
        // grant, is needed before the download starts.
        answerStorage(promotions, PackageManager.PERMISSION_GRANTED)
        assertTrue(startedService(promotions).getStringExtra("url").endsWith("/files/promo1.png"))

        itemAt(grid, 5).performClick()
        val help = open(startedFrom(main), HelpCenterActivity::class.java)
        val answer = itemAt(help.findViewById(R.id.recyclerView), 2)
        assertEquals("如何提升等级?", answer.findViewById<TextView>(R.id.questionText).text.toString())
        assertEquals("邀请好友注册即可提升等级,一级好友越多等级越高。", answer.findViewById<TextView>(R.id.answerText).text.toString())

        // With only types 1 and 3 served, the promotions cell gets no data and shows a toast
        // instead of opening a screen.
        server.settings.materialTypes = setOf(1, 3)
        itemAt(grid, 4).performClick()
        idleUntil("no data") { ShadowToast.getTextOfLatestToast() == "暂无数据" }
    }

    @Test
    fun linkWithoutExtensionDownloadsUnderPlainName() {
        // The link ends in a path segment without a dot, so the download name below is digits
        // only, with no extension added.
        val video = MineGeneralizeBean("V9", "直播回放", "", "http://v.example.com/live/9", "", 1)
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoListActivity::class.java).putExtra("data", arrayListOf(video))
        val videos = build(VideoListActivity::class.java, intent).get()
        // With both permissions already granted, RxPermissions answers without a prompt, so no
        // answerStorage call is needed.
        shadowOf(videos.application).grantPermissions(*storage)
        longPressAndConfirm(videos.findViewById(R.id.recyclerView), 0)
        assertTrue(startedService(videos).getStringExtra("name").matches(Regex("\\d+")))
    }
}
