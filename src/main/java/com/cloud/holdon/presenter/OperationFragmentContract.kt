/*
 * Declares the operation screen's contract: loading work info by phone, loading a city list, and a
 * start-work action. Start-work results come back through their own success and error callbacks,
 * which are separate from the shared showError.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.CityBean
import com.cloud.holdon.entity.WorkInfo

class OperationFragmentContract {

    interface View {
        fun showProgress()
        fun hideProgress()

        fun getWorkInfoSuccess(data: WorkInfo)
        fun getCitysSuccess(citys:List<CityBean>)

        fun startWorkSuccess()
        fun startWorkError(message:String)

        fun showError(message: String?)
    }

    interface Presenter {
        fun startWork()
        fun getCitys()
        fun getWorkInfo(phone:String)

        fun unSubscribe()
    }
}
