/*
 * Shows the user's invite page and lets them share it. onCreate asks the presenter for the invite
 * data using the stored phone number. On success, getUrlSuccess draws the QR code, shows the code,
 * attaches the three share-button handlers and snapshots the window into bitMap. The two
 * share-board listeners later read url and bitMap: the link board copies or shares the URL, and
 * the image board saves the snapshot (after the storage permission is granted) or shares it.
 */
package com.cloud.holdon.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.AppCompatImageView
import android.text.ClipboardManager
import android.util.DisplayMetrics
import android.view.View

import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.InviteFriendsEntity
import com.cloud.holdon.fragment.ShareDialogFragment
import com.cloud.holdon.function.BitmapUtil
import com.cloud.holdon.presenter.InviteFriendsContract
import com.cloud.holdon.presenter.InviteFriendsPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_invite_friends.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.info
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

/**
 * Registers itself with MyActivityManager in onCreate and unregisters in onDestroy.
 */
class InviteFriendsActivity : BaseActivity(), InviteFriendsContract.View {
    /**
     * Lazy, so the RxPermissions instance is built on the first getPermissions call, after the
     * activity exists.
     */
    val mRxPermissions by lazy {
        RxPermissions(this)
    }
    /**
     * Stays empty until getUrlSuccess; the listeners that read it are only reachable through
     * handlers attached in that same method.
     */
    private var url = ""
    private lateinit var code: String
    /**
     * Assigned at the end of getUrlSuccess; the image listener and getPermissions read it on later
     * clicks.
     */
    private lateinit var bitMap: Bitmap
    /**
     * A null message falls back to a fixed network-error toast.
     */
    override fun showError(message: String?) {
        if (message != null) {
            toast(message)
        } else {
            toast("网络错误")
        }
    }

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    @SuppressLint("SetTextI18n")
    override fun getUrlSuccess(data: InviteFriendsEntity) {
        // Requires a non-null url from the entity; a null one throws here, before the QR code,
        // code or buttons are set up.
        url = data.url!!
        code = data.code
        showQRCode(url, imageView)
        textCode.text = "我的邀请码: $code"
        with(shareLink) {
            onClick {
                // The board lists two WeChat targets plus one custom button; tapping the custom
                // button reaches the listener with a null SHARE_MEDIA and the button's keyword.
                ShareAction(this@InviteFriendsActivity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .addButton("umeng_sharebutton_custom",
                                "umeng_sharebutton_custom",
                                "umeng_socialize_copyurl",
                                "umeng_socialize_copyurl")
                        .setShareboardclickCallback(linkShareBoardListener).open()
            }
        }
        with(shareImage) {
            onClick {
                ShareAction(this@InviteFriendsActivity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .addButton("umeng_sharebutton_custom1",
                                "umeng_sharebutton_custom1",
                                "down_img", "down_img")
                        .setShareboardclickCallback(imageShareBoardListener).open()
            }
        }
        with(shareCode) {
            onClick {
                // Opens a dialog built from the invite code; no share board is involved.
                ShareDialogFragment.newInstance(code).show(supportFragmentManager, "fragment")
            }
        }
        // Capture the screen above the bottom bar as the image to share
        val cache: View = window.decorView
        cache.isDrawingCacheEnabled = true
        cache.buildDrawingCache()
        val outMetrics = resources.displayMetrics
        val width: Int = outMetrics.widthPixels
        // For example, a 1080x1920 screen with a 150-pixel bottomLayout gives a 1080x1770 region
        // taken from the top-left corner.
        val height: Int = outMetrics.heightPixels - bottomLayout.height
        bitMap = Bitmap.createBitmap(cache.drawingCache, 0, 0, width, height)
        // Frees the drawing cache once bitMap has been created from it.
        cache.destroyDrawingCache()
    }

    private val linkShareBoardListener = object : ShareBoardlistener {
        override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
            // A null share_media means the custom button was tapped, and the keyword picks the
            // action.
            if (share_media == null) {
                if (snsPlatform!!.mKeyword == "umeng_sharebutton_custom") {
                    val cm: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Puts the invite URL on the clipboard as plain text.
                    cm.text = url
                    toast("复制成功,可以发送给朋友了")
                }
            } else {
                // A platform was chosen, so the URL is shared as a web card with a fixed title and
                // description.
                val umWeb = UMWeb(url)
                umWeb.title = "跟我一起赚到炸裂"
                umWeb.description = "每天70-80微信秒到账 开启全民躺赚时代 还在等什么快来注册吧!"
                ShareAction(this@InviteFriendsActivity)
                        .setPlatform(share_media)
                        .setCallback(umShareListener)
                        .withMedia(umWeb)
                        .share()
            }
        }
    }

    private val imageShareBoardListener = object : ShareBoardlistener {
        override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
            if (share_media == null) {
                if (snsPlatform!!.mKeyword == "umeng_sharebutton_custom1") {
                    getPermissions()
                }
            } else {
                // Shares the window snapshot as a JPEG with quality compression, using the same
                // bitmap as the thumbnail.
                val image = UMImage(this@InviteFriendsActivity, bitMap)
                image.compressStyle = UMImage.CompressStyle.QUALITY
                image.compressFormat = Bitmap.CompressFormat.JPEG
                image.setThumb(UMImage(this@InviteFriendsActivity, bitMap))
                ShareAction(this@InviteFriendsActivity)
                        .setPlatform(share_media)
                        .setCallback(umShareListener)
                        .withText("每天70-80微信秒到账 开启全民躺赚时代 还在等什么快来注册吧!")
                        .withMedia(image)
                        .share()
            }

        }
    }

    /**
     * Only logs the outcome; nothing on screen changes after a share.
     */
    private val umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {}
        override fun onResult(platform: SHARE_MEDIA) {
            info("分享成功了")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            info("分享失败了")
            t.printStackTrace()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            info("取消了分享")
        }
    }
    /**
     * Lazy, so it is first created by the getUrl call in onCreate.
     */
    val mPresenter: InviteFriendsContract.Presenter by lazy {
        InviteFriendsPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        // The result comes back through getUrlSuccess or showError.
        mPresenter.getUrl(App.userInfo.phone)
        MyActivityManager.addActivity(this)
    }

    fun getPermissions() {
        // Subscribes to a single granted flag, which is true only when both storage permissions
        // are granted.
        mRxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (!it) {
                this@InviteFriendsActivity.alert("拒绝读写权限," + resources.getString(R.string.app_name) + "将无法为您进行截屏服务") {
                    positiveButton("重新获取") {
                        // Retrying requests the permissions again, so each further denial shows a
                        // fresh dialog.
                        getPermissions()
                        it.dismiss()
                    }
                    negativeButton("取消") {
                        it.dismiss()
                    }
                }.show()
            } else {
                // Both permissions are granted, so the snapshot from getUrlSuccess is written out.
                saveImageToGallery(this@InviteFriendsActivity, bitMap)
            }

        }
    }

    /**
     * Any exception from QR generation is logged and the image view is left as it was.
     */
    private fun showQRCode(text: String, img: AppCompatImageView) {
        try {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val mScreenWidth = dm.widthPixels
            // The QR bitmap is as wide as the screen in pixels.
            val bitmap = BitmapUtil.createQRCode(text, mScreenWidth)
            img.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveImageToGallery(context: Context, bmp: Bitmap) {
        // Save the image first
        val appDir = File(Environment.getExternalStorageDirectory(), "screenshot")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // The name is the current millisecond time, for example 1500000000000.jpg.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(appDir, fileName)
        try {
            FileOutputStream(file).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            // Also catches FileNotFoundException, when the file can't be created.
            e.printStackTrace()
            toast("保存失败")
            return
        }
        // Then insert the file into the system gallery
        try {
            // Adds a MediaStore entry from the saved file; a FileNotFoundException here is only
            // logged, and the broadcast and success toast still follow.
            MediaStore.Images.Media.insertImage(context.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // Finally notify the gallery to refresh
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // Points the scan request at the file through a file-scheme URI.
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
        toast("保存成功")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate.
        MyActivityManager.removeActivity(this)
    }
}
