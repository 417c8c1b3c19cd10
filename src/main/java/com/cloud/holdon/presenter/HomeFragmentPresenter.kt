/*
 * Loads home screen data through four independent HomeService requests: home info, carousel,
 * WeChat binding status and a version check. Each runs on io, delivers on the main thread and
 * stores its Disposable in one shared container, so unSubscribe cancels them all. Only the binding
 * request drives the progress indicator; the others load without it. Error texts get "加载失败"
 * appended before they reach the view.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.HomeService
import com.cloud.holdon.entity.CarouselBean
import com.cloud.holdon.entity.HomeInfo
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.UpdateInfo
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeFragmentPresenter(val view: HomeFragmentContract.View) : HomeFragmentContract.Presenter {
    /**
     * Shared by all four requests.
     */
    val disposables = CompositeDisposable()
    override fun checkVersion(version: Int) {
        ApiManager.createReq(HomeService::class.java).checkVersion(version).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<UpdateInfo>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<UpdateInfo>) {
                        // The update check stays silent unless it succeeds with data; a failed
                        // result shows nothing, though transport errors still reach showError.
                        if (t.success && t.data != null) {
                            view.checkVersionSuccess(t.data!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // When e.message is null, Kotlin's nullable string concatenation yields
                        // "null加载失败".
                        view.showError(e.message + "加载失败")
                    }

                    override fun onSubscribe(d: Disposable) {
                        // No showProgress here, so the version check runs without a spinner.
                        disposables.add(d)
                    }
                })
    }

    override fun getUserBindWechat(phone: String) {
        ApiManager.createReq(HomeService::class.java).getUserBindWeChat(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<Int>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<Int>) {
                        // Only this request toggles progress, and it hides progress before
                        // branching so both outcomes clear it.
                        view.hideProgress()
                        if (t.success) {
                            // Success requires non-null data; a missing payload makes this
                            // assertion throw.
                            view.getUserBindWechatSuccess(t.data!!)
                        } else {
                            view.showError(t.message + "加载失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message + "加载失败")
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()
                    }
                })
    }

    override fun getHomeInfo(phone: String) {
        ApiManager.createReq(HomeService::class.java).getHomeInfo(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<HomeInfo>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<HomeInfo>) {

                        if (t.success) {
                            // Data is forwarded as-is and may be null; the view must handle that.
                            view.getHomeInfoSuccess(t.data)
                        } else {
                            view.showError(t.message + "加载失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message + "加载失败")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    override fun unSubscribe() {
        disposables.clear()
    }

    override fun getCarousel() {
        ApiManager.createReq(HomeService::class.java).getCarousel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<List<CarouselBean>>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<List<CarouselBean>>) {
                        if (t.success) {
                            // Unlike home info, carousel data is asserted non-null, so a
                            // successful result without a list throws.
                            view.getCarouselSuccess(t.data!!)
                        } else {
                            view.showError(t.message + "加载失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message + "加载失败")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
