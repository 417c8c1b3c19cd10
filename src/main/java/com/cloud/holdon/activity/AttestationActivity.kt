package com.cloud.holdon.activity

import android.content.Context
import android.os.Bundle
import android.text.ClipboardManager
import android.widget.ImageButton
import android.widget.TextView
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.PayCodeModel
import com.cloud.holdon.presenter.AttestationContract
import com.cloud.holdon.presenter.AttestationPresenter
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

class AttestationActivity : BaseActivity(), AttestationContract.View {

    lateinit var mPresenter: AttestationContract.Presenter
    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }


    var cardCode :String?=null
    override fun getPayCodeSuccess(data: PayCodeModel) {
        findViewById<TextView>(R.id.money_text).text = data.amount

        findViewById<TextView>(R.id.textName).text = "姓名　　" + data.bankName
        findViewById<TextView>(R.id.card_text).text = "卡号　　" + data.bankCode
        cardCode = data.bankCode

    }

    override fun getNoticeSuccess(message:String) {

        toast(message)

    }

    override fun showError(message: String?) {
        toast(message!!)
    }
    // 获取数据




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attestation)
        mPresenter = AttestationPresenter(this)
        mPresenter.getPayCode(App.userInfo.phone)
        findViewById<TextView>(R.id.text_intro).text = """
|1.打开微信钱包收付款转账到银行卡，填写下方姓名卡号和专属押金额支付。
|2.专属押金额每小时更新一次，转账成功后点击下方提交认证，客服会第一时间为您认证，恶意点击提交认证封号处理！
|3.认证时间每天6:00—23:00，认证押金可退，认证后可永久挂机赚佣金！
        """.trimMargin()


        findViewById<ImageButton>(R.id.copyButton).onClick {

            if (this@AttestationActivity.cardCode!=null) {
                val cm = this@AttestationActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                cm.setText(this@AttestationActivity.cardCode!!)

                toast("复制成功")
            }


        }

        findViewById<ImageButton>(R.id.configButton).onClick {
            mPresenter.getNotice(App.userInfo.phone)
        }




    }

}
