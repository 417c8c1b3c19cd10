/*
 * Declares the home screen's view callbacks for home info, carousel items, the WeChat binding
 * status and an update check. It also declares the presenter requests that produce them, plus
 * unSubscribe to cancel them.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.CarouselBean
import com.cloud.holdon.entity.HomeInfo
import com.cloud.holdon.entity.UpdateInfo

class HomeFragmentContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun showError(message: String?)
        /**
         * Nullable because the presenter forwards home info without checking it.
         */
        fun getHomeInfoSuccess(data: HomeInfo?)
        fun getCarouselSuccess(data: List<CarouselBean>)
        /**
         * The binding status is passed on as the raw Int from the server.
         */
        fun getUserBindWechatSuccess(data: Int)
        fun checkVersionSuccess(data: UpdateInfo)
    }

    interface Presenter {
        fun getHomeInfo(phone: String)
        fun getCarousel()
        fun getUserBindWechat(phone: String)
        fun checkVersion(version: Int)
        fun unSubscribe()
    }
}
