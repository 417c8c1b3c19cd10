/*
 * Lets a signed-in user change their password. Tapping the button runs local checks on the three
 * fields, and only if all of them pass does it ask the presenter to change the password for
 * App.userInfo.phone. The presenter answers through the View callbacks. On success, a remembered
 * password is replaced with the new one and the screen closes.
 */
package com.cloud.holdon.activity.login

import android.os.Bundle
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.function.checkPassword
import com.cloud.holdon.presenter.ChangePasswordContract
import com.cloud.holdon.presenter.ChangePasswordPresenter
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_change_password.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class ChangePasswordActivity : BaseActivity(), ChangePasswordContract.View {

    private val mPresenter = ChangePasswordPresenter(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        MyActivityManager.addActivity(this)

        //修改按钮
        changeButton.onClick {
            // The when stops at the first failing check, so each tap shows at most one toast:
            // current password, then new password, then confirmation match, then new differing
            // from current.
            when {
                !checkPassword(editPassword.text.toString()) -> toast("请输入6-16位当前密码")
                !checkPassword(editPassword1.text.toString()) -> toast("请输入6-16位新密码")
                editPassword2.text.toString() != editPassword1.text.toString() -> toast("两次密码输入不一致")
                // The else branch is reached only when the confirmation equals the new password,
                // so passing editPassword2 below sends the same text as editPassword1.
                editPassword.text.toString() == editPassword1.text.toString() -> toast("要修改的密码不能与当前密码一样o(╯□╰)o")
                else -> mPresenter.changePassword(App.userInfo.phone, editPassword.text.toString(), editPassword2.text.toString())
            }
        }

    }


    ////////////////Changepassword回调////////////

    override fun changePasswordSuccess() {
        toast("修改密码成功")
        // The stored password is overwritten only if one was remembered before, so a user who
        // never chose to remember it doesn't get it saved here.
        if (Paper.book().read<String>("rememberPassword") != null) {
            Paper.book().write("rememberPassword", editPassword1.text.toString())
        }
        finish()
    }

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

    ///////////////////////////////////////////

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.unSubscribe()
        MyActivityManager.removeActivity(this)
    }
}
