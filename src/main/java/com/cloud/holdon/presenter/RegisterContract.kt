/*
 * Declares both sides of registration: the presenter requests an auth code or registers a user,
 * and the view gets progress, error and success callbacks.
 */
package com.cloud.holdon.presenter

class RegisterContract {
    interface View {
        fun showError(message: String?)
        fun showProgress()
        fun hideProgress()
        fun getAuthCodeSuccess()
        fun userRegisterSuccess()


    }

    interface Presenter {
        fun getAuthCode(phone: String)
        fun userRegister(phone: String, password: String, invitationCode: String, authCode: String)
        fun unSubscribe()
    }


}
