/*
 * Walks from the mine tab of the main screen to the invite-friends screen and checks each share
 * action against invite data fetched directly from the server API. Once the code text loads, the
 * decoded QR must equal the invite URL. The link board is checked through the WeChat share and the
 * clipboard copy. The image board's save first fails because a file blocks the screenshot folder
 * path, then succeeds once that file is removed and storage is granted at app level. The code
 * dialog is opened once for each of its two buttons.
 */
package com.cloud.holdon

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cloud.holdon.activity.mine.InviteFriendsActivity
import com.cloud.holdon.http.ApiManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the gallery decodes the saved screenshot
class InviteFriendsTest : JobTest() {

    @Test
    fun qrCodeShareBoardsAndCodeDialog() {
        val user = signUp("13800000401")
        // Fetched through the API before the screens start, so the expected code and URL do not
        // depend on what the screen shows.
        val invite = ApiManager.createReq(TransactionService::class.java).getInviteFriendsUrl(user.phone).blockingFirst().data!!
        val main = launchMain(user)
        val link = mine(main).view!!.findViewById<View>(R.id.inviteFriendLayout)
        // startedFrom takes the next queued intent, so the battery request must be taken off the
        // queue here; otherwise it would be taken instead of the invite screen below.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)
        link.performClick()
        val screen = open(startedFrom(main), InviteFriendsActivity::class.java)
        val code = screen.findViewById<TextView>(R.id.textCode)
        idleUntil("invite code") { code.text.isNotEmpty() }
        assertEquals("我的邀请码: ${invite.code}", code.text.toString())
        val qr = screen.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable
        // The bitmap in the image view must decode back to exactly the invite URL.
        assertEquals(invite.url, decodeQr(qr.bitmap))

        // share link: WeChat sends the link, copy link puts it on the clipboard
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        screen.findViewById<View>(R.id.shareLink).performClick()
        val board = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("微信", "微信朋友圈", "复制链接"), board.items.map { it.toString() })
        // Item 0 is WeChat; endsWith allows text before the link in the shared message.
        assertTrue(sharedText(screen) { board.clickOnItem(0) }.endsWith(invite.url!!))
        board.clickOnItem(2)
        // Item 2 copies the raw URL, with nothing added, onto the clipboard.
        assertEquals(invite.url, clipboard.primaryClip.getItemAt(0).text)
        assertEquals("复制成功,可以发送给朋友了", ShadowToast.getTextOfLatestToast())

        // share image: save picture asks for storage, then saves the screenshot; a failed write says so
        val shots = File(Environment.getExternalStorageDirectory(), "screenshot")
        shots.writeText("")   // a file where the folder goes: nothing can be written there
        screen.findViewById<View>(R.id.shareImage).performClick()
        val imageBoard = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("保存图片", imageBoard.items[2].toString())
        imageBoard.clickOnItem(2)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, startedFrom(screen).action)
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (screen.fragmentManager.findFragmentByTag(RxPermissions.TAG) as RxPermissionsFragment).onRequestPermissionsResult(
                RxPermissionsFragment.REQUEST_CODE, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // The permissions are granted, yet the write still fails because a file sits where the
        // folder must be created.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // Removing the blocking file lets the next save create the folder.
        shots.delete()
        // Granting at the application level lets the second save go ahead without the fragment
        // callback used above.
        shadowOf(screen.application).grantPermissions(*storage)
        screen.findViewById<View>(R.id.shareImage).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = shots.listFiles()!!.single()
        // A nonzero length shows that real image bytes were written, which depends on the native
        // graphics mode.
        assertTrue(saved.name.endsWith(".jpg") && saved.length() > 0)

        // code dialog: copy puts the code on the clipboard and closes; close just closes
        for (button in listOf(R.id.copyButton, R.id.closeButton)) {
            screen.findViewById<View>(R.id.shareCode).performClick()
            // Kept outside the lambda so the dialog found while waiting can be used after the
            // wait.
            var dialog: DialogFragment? = null
            idleUntil("code dialog") {
                // The dialog is looked up by the tag "fragment" and counts as ready only once its
                // view exists.
                dialog = screen.supportFragmentManager.findFragmentByTag("fragment") as DialogFragment?
                dialog?.view != null
            }
            assertEquals(invite.code, dialog!!.view!!.findViewById<TextView>(R.id.codeText).text.toString())
            dialog!!.view!!.findViewById<View>(button).performClick()
            // Waiting for the tag to disappear keeps the next pass from finding the dialog that
            // was just closed.
            idleUntil("dialog closed") { screen.supportFragmentManager.findFragmentByTag("fragment") == null }
        }
        // Copy runs on the first pass and close on the second; these checks pass only if closing
        // left the clipboard and the toast as copy set them.
        assertEquals(invite.code, clipboard.primaryClip.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
