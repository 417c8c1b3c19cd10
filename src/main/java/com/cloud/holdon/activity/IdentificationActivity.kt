/*
 * Shows a payment QR code fetched for the logged-in user's phone, with a 360-second countdown, and
 * on a button press saves a screenshot to the gallery and opens WeChat. onCreate registers the
 * activity with MyActivityManager, asks the presenter for the code and starts the countdown. The
 * presenter answers through the View callbacks. getToPaySuccess loads the image and wires the
 * button, which leads to getPermissions, then saveImageToGallery, then toWeChatScan. onDestroy
 * undoes the registration and unsubscribes the presenter, and the countdown stops on DESTROY.
 */
package com.cloud.holdon.activity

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
import android.util.DisplayMetrics

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.IdentificationBean
import com.cloud.holdon.function.BitmapUtil
import com.cloud.holdon.function.timeFormat
import com.cloud.holdon.presenter.IdentificationActivityContract
import com.cloud.holdon.presenter.IdentificationActivityPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subscribers.ResourceSubscriber

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_identification.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class IdentificationActivity : BaseActivity(),IdentificationActivityContract.View {

    override fun showError(message: String?) {
        // The !! throws if the presenter passes a null message.
        toast(message!!)
    }

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    override fun getToPaySuccess(data: IdentificationBean) {
            // Memory and disk caching are both off, so each success loads data.code afresh rather
            // than reusing an earlier code.
            Glide.with(this).load(data.code).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)

        // This activity attaches the click handler only here, so the button does nothing until the
        // code has loaded.
        button.onClick {
            // The permission result arrives asynchronously; WeChat is opened once the screenshot
            // has been saved.
            getPermissions()
        }
    }

    private fun toWeChatScan() {
        try {
            val uri = Uri.parse("weixin://")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: Exception) {
            toast("无法跳转到微信，请检查您是否安装了微信！")
        }

    }

    val mRxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    /**
     * 倒计时多少秒
     */
    var countSecends: Long = 360

    private lateinit var bitMap: Bitmap

    /**
     * Built lazily with this view and first touched in onCreate.
     */
    val mPresenter:IdentificationActivityPresenter by lazy {
        IdentificationActivityPresenter(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification)
        MyActivityManager.addActivity(this)


        // The result comes back through showProgress, hideProgress, showError or getToPaySuccess.
        mPresenter.getToPayQrCode(App.userInfo.phone,"")

        textView.text = """
    |1.点击下方按钮自动保存二维码到相册并打开微信扫一扫完成支付
    |2.支付押金后重新登录自动秒认证
    |3.认证押金可退，认证后可永久挂机赚佣金！
    """.trimMargin()

        countDownTextView.text = ""
        // interval emits 0 at once and then once per second. bindUntilEvent ends the stream at
        // DESTROY so onNext never touches views after that.
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ResourceSubscriber<Long>() {
                    override fun onComplete() {}

                    override fun onNext(t: Long?) {
                        // With countSecends 360, tick 0 shows 360 and tick 360 shows 0. Tick 361
                        // gives -1, so the text stays at 0 while ticks continue until destroy.
                        val second = countSecends - t!!
                        if (second >= 0) {
                            countDownTextView.text = """(请在倒计时内完成支付,过期后请重新打开该页面)
                                |认证倒计时:    ${timeFormat(second)}""".trimMargin()
                        }
                    }

                    // Errors are ignored, so the countdown text just stops updating.
                    override fun onError(t: Throwable?) {}

                })

    }


    fun getPermissions() {
        // The lambda gets a single boolean that is true only when both permissions are granted.
        mRxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
            if (!granted) {
                alert ("拒绝读写权限," + resources.getString(R.string.app_name) + "将无法为您进行截屏服务"){
                    positiveButton("重新获取", {
                        // Retrying re-runs the whole request, so a later grant still leads to the
                        // save and the WeChat jump.
                        getPermissions()
                        it.dismiss()
                    })
                    negativeButton("取消", {
                        it.dismiss()
                    })
                }.show()
            } else {
                val viewScreen = window.decorView
                viewScreen.isDrawingCacheEnabled = true
                viewScreen.buildDrawingCache()
                val dm = resources.displayMetrics
                // The bitmap is cropped from the top-left corner to the display's width and
                // height.
                bitMap = Bitmap.createBitmap(viewScreen.drawingCache, 0, 0, dm.widthPixels, dm.heightPixels)
                viewScreen.destroyDrawingCache()
                saveImageToGallery(this, bitMap)
                // Saving comes first so the code is already in the gallery when WeChat opens.
                toWeChatScan()
            }
        }
    }


    fun saveImageToGallery(context: Context, bmp: Bitmap) {
        // The file is written to screenshot/<current millis>.jpg under external storage, at JPEG
        // quality 100.
        val appDir = File(Environment.getExternalStorageDirectory(), "screenshot")
        if (!appDir.exists()) {
            // The mkdir result is not checked; a failure shows up as the FileOutputStream
            // exception below.
            appDir.mkdir()
        }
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
            // Returning here skips the gallery insert, the scan broadcast and the success toast.
            return
        }

        // 其次把文件插入到系统图库

        try {
            // insertImage adds its own MediaStore entry from the file. A failure here is only
            // logged, and the scan and success toast still follow.
            MediaStore.Images.Media.insertImage(context.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }


        // 最后通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
        toast("保存成功")
    }

    private fun showQRCode(qrCode: String, imageView: AppCompatImageView) {
        try {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            // Only the width is used, so the code is drawn as a single screen-width size.
            val mScreenWidth = dm.widthPixels

            // The code is sized to the screen width in pixels.
            val bitmap = BitmapUtil.createQRCode(qrCode, mScreenWidth)
            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            // Failures are only logged, leaving the image view unchanged.
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this)
        // This stops any presenter request still pending, so no callback reaches this destroyed
        // view.
        mPresenter.unSubscribe()
    }
}
