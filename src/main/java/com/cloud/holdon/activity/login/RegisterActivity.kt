/*
 * Collects a phone number, a password, a second field and an auth code, checks them locally on
 * button clicks, and passes valid input to RegisterPresenter, which answers through the
 * RegisterContract.View callbacks below. A successful auth code request starts a per-second
 * countdown that greys out and relabels the code button. A successful registration returns the
 * phone and password to the caller as an OK result. The activity joins MyActivityManager on
 * create, and on destroy it leaves it and asks the presenter to unsubscribe.
 */
package com.cloud.holdon.activity.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.function.checkAuthCode
import com.cloud.holdon.function.checkMobile
import com.cloud.holdon.function.checkPassword
import com.cloud.holdon.presenter.RegisterContract
import com.cloud.holdon.presenter.RegisterPresenter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity(),RegisterContract.View {
    private var mPresenter: RegisterPresenter = RegisterPresenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        MyActivityManager.addActivity(this)
        // Checks run in this order and only the first failure is toasted; the presenter is called
        // only when all four pass.
        registerButton.onClick {
            if(!checkMobile(editPhone.text.toString())){
                toast("请输入有效的手机号码")
            } else if(!checkPassword(editPassword.text.toString())){
                toast("请输入6-16位 字母和数字组成的密码")
            } else if (editPassword2.text.toString().isEmpty()) {
                toast("请输入邀请码")
            } else if(!checkAuthCode(editAuthCode.text.toString())){
                toast("请输入有效的验证码")
            } else {
                mPresenter.userRegister(editPhone.text.toString(), editPassword.text.toString(), editPassword2.text.toString(), editAuthCode.text.toString())
            }
        }
        // Only the phone number is validated before the presenter is asked for a code.
        authTextButton.onClick {
            if(!checkMobile(editPhone.text.toString())){
                toast("请输入有效的手机号码")
            } else {
                mPresenter.getAuthCode(editPhone.text.toString())
            }
        }
        cancelButton.onClick {
            finish()
        }
    }

    // 60-second countdown before the auth code button becomes clickable again
    override fun getAuthCodeSuccess() {
        // Set in onSubscribe, which runs before the first onNext, so the !! in onNext finds it
        // filled.
        var dis: Disposable? = null
        // With an initial delay of 0, tick 0 arrives at once and shows 60S, tick 59 shows 1S, and
        // tick 60 disposes the subscription.
        Observable.interval(0,1,TimeUnit.SECONDS)
                .bindUntilEvent(this,ActivityEvent.DESTROY)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose{
                    authTextButton.isClickable = true
                    authTextButton.background = ContextCompat.getDrawable(this ,R.drawable.bg_yellow_round)
                    authTextButton.text = "获取验证码"
                }
                .subscribe(object : Observer<Long> {
                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: Long) {
                        if (t == 60L) {
                            dis!!.dispose()
                        } else {
                            authTextButton.text = "${(60L - t)}S后可重新获取"
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onSubscribe(d: Disposable) {
                        dis = d
                        authTextButton.isClickable = false
                        authTextButton.background = ContextCompat.getDrawable(this@RegisterActivity ,R.drawable.bg_gray_round)
                    }

                })
    }

    /**
     * Phone and password go back in the result intent under the keys "phone" and "password".
     */
    override fun userRegisterSuccess() {
        val intent = Intent()
        intent.putExtra("phone",editPhone.text.toString())
        intent.putExtra("password",editPassword.text.toString())
        setResult(Activity.RESULT_OK,intent)
        toast("注册成功")
        finish()
    }

    /**
     * A null message throws here.
     */
    override fun showError(message: String?) {
        toast(message!!)
    }

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter drop its pending work once the view is gone.
        mPresenter.unSubscribe()
        MyActivityManager.removeActivity(this)
    }
}
