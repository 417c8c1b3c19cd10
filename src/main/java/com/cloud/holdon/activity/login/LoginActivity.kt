/*
 * Signs a user in by phone and password. Both fields are prefilled from values remembered in Paper
 * storage, or from what the register screen returns. A valid login tap goes to the presenter.
 * loginSuccess stores the user in App and Paper, may remember the credentials, and then asks the
 * presenter for work info. Only when that second reply reaches getWorkInfoOnSplashSuccess is the
 * work info saved and MainActivity opened. Login is therefore a chain of two presenter calls
 * before this screen closes.
 */
package com.cloud.holdon.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.function.checkMobile
import com.cloud.holdon.function.checkPassword
import com.cloud.holdon.presenter.LoginContract
import com.cloud.holdon.presenter.LoginPresenter
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity(), LoginContract.View {


    private var mPresenter = LoginPresenter(this)

    /**
     * Tags the register request so onActivityResult can pick out its result. Only the shared value
     * matters, not the number itself.
     */
    private val REQUEST_CODE = 8080



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        MyActivityManager.addActivity(this)


        //读取记住密码的设置
        val phone = Paper.book().read("rememberPhone", "")
        val password = Paper.book().read("rememberPassword", "")

        editPhone.setText(phone)
        editPassword.setText(password)


        registerButton.onClick {
            startActivityForResult<RegisterActivity>(REQUEST_CODE)
        }

        //登录按钮
        loginButton.onClick {

            // The first failing check wins: the phone is checked before the password, and only
            // valid input reaches the presenter.
            when {
                !checkMobile(editPhone.text.toString()) -> toast("请输入有效的手机号码")
                !checkPassword(editPassword.text.toString()) -> toast("请输入6-16位 字母和数字组成的密码")
                else -> mPresenter.userLogin(editPhone.text.toString(), editPassword.text.toString())
            }


        }
    }


    //注册成功后返回的数据自动填充登录框
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The fields are filled only when the register screen finished with RESULT_OK and sent an
        // Intent back. A cancelled registration leaves whatever was typed.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            editPhone.setText(data.getStringExtra("phone"))
            editPassword.setText(data.getStringExtra("password"))
        }
    }

    ///////////////////////////LoginContract回调//////////////////

    override fun showError(message: String?) {
        toast(message!!)
    }

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    override fun loginSuccess(data: UserInfo?) {
        // The !! throws if the presenter reports success with null data. After this line,
        // App.userInfo is the user the next steps read.
        App.userInfo = data!!
        Paper.book().write("userInfo", data)

        //写入本地记住密码
        if (checkBox.isChecked) {
            Paper.book().write("rememberPhone", editPhone.text.toString())
            Paper.book().write("rememberPassword", editPassword.text.toString())
        }
        toast("登录成功")

        // Login isn't complete yet. The screen stays open until this work-info request succeeds.
        mPresenter.getWorkInfo(App.userInfo.phone)
    }

    override fun getWorkInfoOnSplashSuccess(data: WorkInfo) {
        // finish() only schedules closing, so the startActivity call below still runs and opens
        // MainActivity with the work info.
        finish()
        App.workInfo = data
        //前往主页
        startActivity<MainActivity>("workInfo" to data)
    }
    //////////////////////////////////////////////

    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this)
        mPresenter.unSubscribe()
    }
}
