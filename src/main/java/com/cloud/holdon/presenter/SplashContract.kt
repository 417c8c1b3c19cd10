/*
 * Declares the splash-screen contract: the presenter updates the work state, fetches a
 * second-money value and fetches work info by phone, and the view receives each result or an
 * error.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.SecondMoney
import com.cloud.holdon.entity.WorkInfo

class SplashContract {
    interface View {
        fun showError(message: String?)
        fun updateWorkStateSuccess()
        fun getSecondMoneySuccess(data: SecondMoney)
        fun getWorkInfoOnSplashSuccess(data: WorkInfo)
    }

    interface Presenter {
        fun updateWorkState(error: Int, phone: String)
        fun unSubscribe()
        fun getSecondMoney()
        fun getWorkInfo(phone: String)
    }

}
