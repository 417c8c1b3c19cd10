/*
 * Pairs a view that shows progress, errors, a pay code or a notice with a presenter that requests
 * them by phone number and can cancel them.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.PayCodeModel

class AttestationContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun showError(message: String?)
        fun getPayCodeSuccess(data: PayCodeModel)
        fun getNoticeSuccess(message: String)
    }

    interface Presenter {
        fun getPayCode(phone: String)
        fun getNotice(phone: String)
        fun unSubscribe()
    }
}
