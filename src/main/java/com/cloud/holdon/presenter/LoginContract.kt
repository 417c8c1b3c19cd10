/*
 * Declares the login screen's contract. The presenter logs a user in and loads work info by phone,
 * and the view receives the results, the errors and the progress state.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo

class LoginContract {

    interface View {
        fun showProgress()

        fun hideProgress()

        fun showError(message: String?)

        fun loginSuccess(data: UserInfo?)

        fun getWorkInfoOnSplashSuccess(data: WorkInfo)
    }

    interface Presenter {
        fun userLogin(phone:String,password:String)

        fun getWorkInfo(phone: String)

        fun unSubscribe()
    }
}
