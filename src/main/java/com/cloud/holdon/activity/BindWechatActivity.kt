package com.cloud.holdon.activity

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.util.DisplayMetrics
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.function.BitmapUtil
import com.cloud.holdon.presenter.BindWechatContract
import com.cloud.holdon.presenter.BindWechatPresenter
import org.jetbrains.anko.toast

/**
 *
 * 类: BindWechatActivity
 * 描述: 待绑微信页面
 */
class BindWechatActivity : BaseActivity(), BindWechatContract.View {

    lateinit var mPresenter: BindWechatContract.Presenter

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    override fun getBindWechatQrCodeSuccess(data: String) {

        val imageView = findViewById<AppCompatImageView>(R.id.imageView)

        showQRCode(data,imageView)

    }

    override fun showError(message: String?) {
        toast(message!!)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_wechat)
        MyActivityManager.addActivity(this)

        mPresenter = BindWechatPresenter(this)
        mPresenter.getBindWechatQrCode(App.userInfo.phone)

    }

    /**
     *生成简单二维码
     * @param qrCode
     * *               内容
     * @param imageView
     * *               显示二维码的控件
     */
    private fun showQRCode(qrCode: String?,imageView:AppCompatImageView) {
        try {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val mScreenWidth = dm.widthPixels

            val bitmap = BitmapUtil.createQRCode(qrCode, mScreenWidth)

            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this)
    }


}
