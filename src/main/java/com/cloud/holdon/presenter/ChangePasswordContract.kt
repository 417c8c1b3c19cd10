/*
 * Pairs a view told only of success or failure with a presenter that changes a password given the
 * phone, current and new password.
 */
package com.cloud.holdon.presenter

class ChangePasswordContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun showError(message: String?)
        fun changePasswordSuccess()
    }

    interface Presenter {
        fun changePassword(phone: String, currentPassword: String, newPassword: String)
        fun unSubscribe()
    }
}
