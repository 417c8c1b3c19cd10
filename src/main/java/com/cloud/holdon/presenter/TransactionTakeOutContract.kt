/*
 * Declares the withdrawal contract: the presenter fetches the withdrawable amount and submits a
 * withdrawal by phone and integer amount, and the view shows progress, errors or results.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.TransactionOutBean

class TransactionTakeOutContract {
    interface View {
        fun showError(message: String?)
        fun getCanTakeOutMoneySuccess(data: TransactionOutBean)
        fun takeOutSuccess()
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter {
        fun getCanTakeOutMoney(phone: String)
        fun takeOutMoney(phone: String, amout: Int)
        fun unSubscribe()

    }


}
