/*
 * Pairs a view that receives payment details with a presenter that requests a pay QR code for a
 * phone number and an amount given as a String.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.IdentificationBean

class IdentificationActivityContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun showError(message: String?)
        fun getToPaySuccess(data: IdentificationBean)
    }

    interface Presenter {
        fun getToPayQrCode(phone: String, amount: String)
        fun unSubscribe()
    }
}
