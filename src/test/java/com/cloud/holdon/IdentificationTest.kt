/*
 * Tests the identification screen's pay QR, its countdown timer and its screenshot button. The
 * screen helper signs up a new phone and stores the user in App.userInfo before building the
 * activity. It returns only once the QR image has a drawable. One test steps the shared clock to
 * check the countdown, then grants storage through the RxPermissions fragment and expects a saved
 * .jpg followed by a WeChat view intent. The other test denies storage and expects an explanatory
 * alert.
 */
package com.cloud.holdon

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import com.cloud.holdon.activity.IdentificationActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** No screen opens IdentificationActivity: each test starts it as Android would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentificationTest : HomeJobTest() {

    private fun screen(phone: String): IdentificationActivity {
        // Set before buildActivity, so the user is already in place when the activity runs its
        // lifecycle.
        App.userInfo = signUp(phone)
        val screen = Robolectric.buildActivity(IdentificationActivity::class.java).setup().get()
        val image = screen.findViewById<ImageView>(R.id.imageView)
        // Tests receive the screen only after the QR has loaded, so later view reads never see an
        // empty image.
        idleUntil("pay QR image") { image.drawable != null }
        return screen
    }

    @Test
    fun countdownThenScreenshotSavedAndWechatOpened() {
        val screen = screen("13800000071")
        val countdown = screen.findViewById<TextView>(R.id.countDownTextView)
        // triggerActions runs only the tasks due at the current clock time, without moving the
        // clock, so the first tick shows the full 00:06:00.
        clock.triggerActions()
        idleUntil("countdown") { countdown.text.endsWith("00:06:00") }
        // 360 seconds minus 10 is 350, shown as 00:05:50, which proves the text follows the
        // clock's time.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        idleUntil("countdown") { countdown.text.endsWith("00:05:50") }
        click(screen.findViewById(R.id.button))
        // The first click only asks for storage permissions; nothing is saved until they are
        // answered.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, startedFrom(screen).action)
        assertNull(shadowOf(screen).nextStartedActivity)   // WeChat waits for the saved screenshot
        (screen.fragmentManager.findFragmentByTag(RxPermissions.TAG) as RxPermissionsFragment).onRequestPermissionsResult(
            RxPermissionsFragment.REQUEST_CODE, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // Answering both permissions as granted through the fragment's own callback lets the save
        // finish, which shows the success toast.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // single() fails on zero or several files, so exactly one screenshot must exist and it
        // must be a .jpg.
        assertTrue(File(Environment.getExternalStorageDirectory(), "screenshot").list()!!.single().endsWith(".jpg"))
        val wechat = startedFrom(screen)
        assertEquals(Intent.ACTION_VIEW, wechat.action)
        assertEquals("weixin://", wechat.dataString)
    }

    @Test
    fun refusedPermissionIsExplained() {
        val screen = screen("13800000072")
        // The click queues the permission request, which is answered below with denials instead of
        // grants.
        click(screen.findViewById(R.id.button))
        val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        (screen.fragmentManager.findFragmentByTag(RxPermissions.TAG) as RxPermissionsFragment).onRequestPermissionsResult(
            RxPermissionsFragment.REQUEST_CODE, perms, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The alert's message includes the app name read from resources, so the expected text is
        // built the same way.
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        assertEquals("拒绝读写权限,${screen.getString(R.string.app_name)}将无法为您进行截屏服务", shadowOf(alert).message)
    }
}
