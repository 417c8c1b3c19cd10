/*
 * Declares the contract for the mine screen. The presenter loads account info, a typed list of
 * generalize entries and a share URL, and submits a money-out application. Each request has its
 * own view callback, and all of them share the progress and error callbacks.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.MineGeneralizeBean
import com.cloud.holdon.entity.MineInfo

class MineFragmentContract {

    interface View {
        fun showProgress()
        fun hideProgress()

        fun getMineInfoSuccess(data: MineInfo)
        fun getMineGeneralizeSuccess(data: List<MineGeneralizeBean>)

        fun getShareUrlSuccess(data:String)
        fun applyMoneyOutSuccess(message: String)

        fun showError(message: String?)
    }

    interface Presenter {
        fun getMineInfo(phone:String)
        fun getMineGeneralize(type: Int)

        fun getShareUrl(phone: String)
        fun applyMoneyOut(phone:String)

        fun unSubscribe()
    }
}
