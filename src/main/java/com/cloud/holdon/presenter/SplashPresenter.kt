/*
 * Runs three independent WorkService requests for the splash screen: a work-state update, a
 * second-money fetch and a work-info fetch by phone. Each request runs on the io scheduler, is
 * observed on the main thread and stores its handle in the shared CompositeDisposable that
 * unSubscribe clears. None of them shows progress. Replies with a false success flag and thrown
 * errors both go to the single showError callback.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.WorkService
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.SecondMoney
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashPresenter(val view: SplashContract.View) : SplashContract.Presenter {
    /**
     * Sends the integer error code together with the phone; a successful reply carries no data and
     * only triggers updateWorkStateSuccess.
     */
    override fun updateWorkState(error: Int, phone: String) {
        ApiManager.createReq(WorkService::class.java).updateWorkState(error, phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResultN> {
                    override fun onComplete() {
                    }

                    override fun onNext(t: ResultN) {
                        if (t.success) {
                            view.updateWorkStateSuccess()
                        } else {
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    /**
     * Declared below the first method but delegated lazily, so it is created when the first
     * request subscribes.
     */
    val disposables by lazy { CompositeDisposable() }

    override fun unSubscribe() {
        // Disposes every pending request of all three kinds at once, and the container stays
        // usable afterwards.
        disposables.clear()
    }

    /**
     * Takes no arguments; on success the payload is unwrapped with !!, so a successful reply is
     * expected to carry data, unlike getWorkInfo below, which checks for null.
     */
    override fun getSecondMoney() {
        ApiManager.createReq(WorkService::class.java).getSecondMoney().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Result<SecondMoney>> {
                    override fun onComplete() {
                    }

                    override fun onNext(t: Result<SecondMoney>) {
                        if (t.success) {
                            view.getSecondMoneySuccess(t.data!!)
                        } else {
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    /**
     * Uses the same request and the same branching as the operation screen's getWorkInfo, but the
     * result goes to getWorkInfoOnSplashSuccess.
     */
    override fun getWorkInfo(phone: String) {
        ApiManager.createReq(WorkService::class.java).getWorkInfoOnStart(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Result<WorkInfo>> {
                    override fun onComplete() {
                    }

                    override fun onNext(t: Result<WorkInfo>) {
                        if (t.success) {
                            if (t.data == null) {
                                // Success without data is reported with the fixed no-data message.
                                view.showError("没有数据")
                            } else {
                                view.getWorkInfoOnSplashSuccess(t.data!!)
                            }
                        } else {
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

}
