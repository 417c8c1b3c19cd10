/*
 * Pairs a view that receives a bind QR code as a string with a presenter that requests it by phone
 * number.
 */
package com.cloud.holdon.presenter

class BindWechatContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun showError(message: String?)
        fun getBindWechatQrCodeSuccess(data: String)
    }

    interface Presenter {
        fun getBindWechatQrCode(phone:String)
        fun unSubscribe()
    }
}
