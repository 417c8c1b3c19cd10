/*
 * Declares the paired presenter and view contracts for loading a phone number's withdraw list and
 * reporting data or errors.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.WithdrawItem

class WithdrawListContract {

    interface Presenter {

        fun getWithdrawList(phone: String)

        fun unSubscribe()
    }

    interface View {

        fun getWithdrawListSuccess(data: List<WithdrawItem>?)

        fun showError(message: String?)
    }
}
