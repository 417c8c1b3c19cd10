/*
 * Drives the operation screen: two requests go to WorkService through ApiManager on the io
 * scheduler and report back on the Android main thread, while a third method builds a fixed city
 * list with no network. Every request's Disposable goes into one shared CompositeDisposable, so
 * unSubscribe cancels all pending requests at once. A reply takes one of three routes: a success
 * flag with data reaches the view's success callback, a success without data or a false flag
 * becomes an error, and a transport failure arrives through onError. Call unSubscribe when the
 * view goes away, since every callback touches the view directly.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.App
import com.cloud.holdon.WorkService
import com.cloud.holdon.entity.CityBean
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OperationFragmentPresenter(val view: OperationFragmentContract.View) : OperationFragmentContract.Presenter {
    /**
     * Created on first use, which is the first onSubscribe, and holds the handle of every request
     * this presenter starts so they can be cancelled together.
     */
    private val disposables by lazy { CompositeDisposable() }
    override fun getWorkInfo(phone: String) {
        // Fetches work info for the given phone; the reply is checked first for its success flag
        // and then for a payload, so only a successful reply that carries data reaches
        // getWorkInfoSuccess.
        ApiManager.createReq(WorkService::class.java).getWorkInfoOnStart(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Result<WorkInfo>> {
                    override fun onComplete() {

                    }
                    override fun onNext(t: Result<WorkInfo>) {
                        if (t.success) {
                            if (t.data == null) {
                                // A successful reply with null data becomes an error with a fixed
                                // no-data message instead of passing null to the view.
                                view.showError("没有数据")
                            } else {
                                view.getWorkInfoSuccess(t.data!!)
                            }
                        } else {
                            view.showError(t.message)
                        }
                    }

                    // Network or parsing failures land here; e.message may be null, which
                    // showError accepts because it takes String?.
                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                    }

                    // Runs before any item arrives, so the handle is registered even if no reply
                    // ever comes.
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    override fun startWork() {
        // Uses the phone stored in App.userInfo rather than a parameter, so that user info must be
        // set before this is called; both failure paths report through startWorkError, not
        // showError.
        ApiManager.createReq(WorkService::class.java).startWork(App.userInfo.phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResultN> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(t: ResultN) {
                if (t.success) {
                    view.startWorkSuccess()
                } else {
                    view.startWorkError(t.message)
                }
            }

            override fun onError(e: Throwable) {
                // Any transport failure shows one fixed two-line message about the network and the
                // cloud server connection, and the exception's own message is dropped.
                view.startWorkError("请检查网络是否正常后重试\n与云服务器连接失败\n")
            }

        })
    }

    /**
     * Builds a constant list of 37 cities and hands it to the view on the calling thread; nothing
     * is subscribed, so nothing is added to disposables.
     */
    override fun getCitys() {
        val beijing = CityBean("北京", 116.41667, 39.91667)
        val shanghai = CityBean("上海", 121.43333, 31.23333)
        val tianjin = CityBean("天津", 117.20000, 39.13333)
        val xianggang = CityBean("香港", 114.10000, 22.20000)
        val guangzhou = CityBean("广州", 113.23333, 23.16667)
        val hangzhou = CityBean("杭州", 120.20000, 30.26667)
        val chongqing = CityBean("重庆", 106.45000, 29.56667)
        val fuzhou = CityBean("福州", 119.30000, 26.08333)
        val lanzhou = CityBean("兰州", 103.73333, 36.03333)
        val guiyang = CityBean("贵阳", 106.71667, 26.56667)
        val changsha = CityBean("长沙", 113.00000, 28.21667)
        val nanjing = CityBean("南京", 118.78333, 32.05000)
        val nanchang = CityBean("南昌", 115.90000, 28.68333)
        val shenyang = CityBean("沈阳", 123.38333, 41.80000)
        val taiyuan = CityBean("太原", 112.53333, 37.86667)
        val chengdu = CityBean("成都", 104.06667, 30.66667)
        val lasa = CityBean("拉萨", 91.00000, 29.60000)
        val wulumuqi = CityBean("乌鲁木齐", 87.68333, 43.76667)
        val kunming = CityBean("昆明", 102.73333, 25.05000)
        val xian = CityBean("西安", 108.95000, 34.26667)
        val xining = CityBean("西宁", 101.75000, 36.56667)
        val yinchuan = CityBean("银川", 106.26667, 38.46667)
        val haerbin = CityBean("哈尔滨", 126.63333, 45.75000)
        val changchun = CityBean("长春", 125.35000, 43.88333)
        val wuhan = CityBean("武汉", 114.31667, 30.51667)
        val zhengzhou = CityBean("郑州", 113.65000, 34.76667)
        val shijiazhuang = CityBean("石家庄", 114.48333, 38.03333)
        val haikou = CityBean("海口", 110.35000, 20.01667)
        val aomen = CityBean("澳门", 113.5, 22.20000)
        val hefei = CityBean("合肥", 117.17, 31.52)
        val nanning = CityBean("南宁", 108.19, 22.48)
        val haocheng = CityBean("蒿城", 114.5, 38.02)
        val xuzhou = CityBean("徐州", 117.18, 34.27)
        val huhehaote = CityBean("呼和浩特", 111.41, 40.48)
        val jinan = CityBean("济南", 117.00, 36.40)
        val xiaoyi = CityBean("孝义", 111.48, 37.08)
        val taibei = CityBean("台北", 121.30, 25.03)

        // The order of this list is the order the view receives, starting with 北京 and ending with
        // 台北.
        val citys = listOf(beijing, shanghai, tianjin, xianggang, guangzhou, hangzhou, chongqing, fuzhou, lanzhou, guiyang, changsha, nanjing, nanchang, shenyang, taiyuan, chengdu, lasa, wulumuqi,
                kunming, xian, xining, yinchuan, haerbin, changchun, wuhan, zhengzhou, shijiazhuang, haikou, aomen, hefei, nanning, haocheng, xuzhou, huhehaote, jinan, xiaoyi, taibei)
        view.getCitysSuccess(citys)
    }

    override fun unSubscribe() {
        // clear disposes every tracked request but leaves the container usable, so later calls on
        // this presenter still work.
        disposables.clear()
    }


}
