/*
 * Lets the user withdraw part of a balance passed in through the "money" extra, which the code
 * handles in hundredths of the entered unit. onCreate registers the activity, asks the presenter
 * for withdrawal data and reads the balance. The presenter's success callback shows the balance,
 * limits the input field and wires the button. Members (member == 1) get a rounded-up fee shown in
 * a confirmation dialog before takeOutMoney is called, while others submit at once. After
 * takeOutSuccess, the amount (plus the fee for members) goes back to the caller as "outMoney" with
 * RESULT_OK.
 */
package com.cloud.holdon.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.TransactionOutBean
import com.cloud.holdon.function.moneyFormat
import com.cloud.holdon.function.setRegion
import com.cloud.holdon.presenter.TransactionTakeOutContract
import com.cloud.holdon.presenter.TransactionTakeOutPresenter

import kotlinx.android.synthetic.main.activity_transaction_take_out.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class TransactionTakeOutActivity : BaseActivity(), TransactionTakeOutContract.View {

    val mPresenter: TransactionTakeOutContract.Presenter by lazy { TransactionTakeOutPresenter(this) }
    /**
     * Fee in whole units from the last member click; takeOutSuccess adds it to the returned
     * amount.
     */
    var charge: Int = 0
    /**
     * Balance in hundredths, read from the intent in onCreate.
     */
    var myMoney: Int = 0

    override fun getCanTakeOutMoneySuccess(data: TransactionOutBean) {

        // Limit from the response, used only in the over-limit dialog text and refill.
        val money = data.levelMoney - data.allMoney

        mTextMoney.text = moneyFormat(myMoney)
        // Input range is 1 up to the whole-unit balance; 12345 gives 123.
        mEditText.setRegion(1, myMoney / 100)

        mButton.onClick {
            if (mEditText.text.toString().isNotEmpty()) {
                if (App.userInfo.member == 1) {

                    // Fee is one unit per started 50 of the entered amount
                    val charge = mEditText.text.toString().toDouble() / 50
                    var intCharge = charge.toInt()
                    // Rounds up: 120 gives 2.4, then 2, then 3, while 100 gives exactly 2 and
                    // stays 2.
                    if (intCharge.toDouble() != charge) {
                        intCharge++
                    }
                    // Stored on the activity so takeOutSuccess can include it in the result.
                    this@TransactionTakeOutActivity.charge = intCharge
                    if (mEditText.text.toString().toInt() > myMoney) {
                        alert("当前最多可提现${moneyFormat(money)}元") {
                            title = "提示"
                            positiveButton("确定") {
                                mEditText.setText(moneyFormat(money))
                                it.dismiss()
                            }
                        }.show()
                        // Leaves only the click handler, so no confirmation dialog opens.
                        return@onClick
                    }
                    alert("""提现金额: ${mEditText.text.toString().toInt()} 元
                        |(本次提现将收取手续费${intCharge}元)
                    """.trimMargin()) {
                        title = "提示"
                        positiveButton("确定") {
                            // Whole-unit input is sent multiplied by 100.
                            mPresenter.takeOutMoney(App.userInfo.phone, mEditText.text.toString().toInt() * 100)
                            it.dismiss()
                        }
                        negativeButton("取消") {
                            it.dismiss()
                        }

                    }.show()
                } else {
                    mPresenter.takeOutMoney(App.userInfo.phone, mEditText.text.toString().toInt() * 100)
                }
            } else {
                toast("请输入有效的提现金额")
            }
        }


    }

    override fun takeOutSuccess() {
        val inent = Intent()
        if (App.userInfo.member == 1) {
            // Entered amount plus fee, times 100; 120 with fee 3 gives 12300.
            inent.putExtra("outMoney", (charge + mEditText.text.toString().toInt()) * 100)
        } else {
            inent.putExtra("outMoney", (mEditText.text.toString().toInt()) * 100)
        }
        toast("提现成功")
        setResult(Activity.RESULT_OK, inent)
        finish()
    }

    override fun showError(message: String?) {
        // Requires a non-null message, since !! throws on null.
        toast(message!!)
    }

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_take_out)
        MyActivityManager.addActivity(this)
        mPresenter.getCanTakeOutMoney(App.userInfo.phone)
        initToolBar("提现")

        myMoney = intent.getIntExtra("money", 0)

        // A balance under 100 hundredths disables input.
        if (myMoney / 100 == 0) {
            toast("没有课提现金额哟")
            mEditText.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate.
        MyActivityManager.removeActivity(this)
    }
}
