/*
 * Drives two separate requests for the login view: a credential login through LoginService and a
 * work-info lookup through WorkService. Both run on the io scheduler and deliver to the main
 * thread. Both show progress on subscribe and hide it on a response or an error. They share one
 * CompositeDisposable, so unSubscribe cancels any that are still pending. They differ in how they
 * treat missing data: work info with no data is reported as an error, while login passes its data
 * on even when it is null.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.LoginService
import com.cloud.holdon.WorkService
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.function.toMd5
import com.cloud.holdon.http.ApiManager

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginPresenter(val view: LoginContract.View) : LoginContract.Presenter {

    val disposables = CompositeDisposable()

    override fun getWorkInfo(phone: String) {
        ApiManager.createReq(WorkService::class.java)
                .getWorkInfoOnStart(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<WorkInfo>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()

                    }

                    override fun onNext(t: Result<WorkInfo>) {
                        view.hideProgress()
                        if (t.success) {
                            // Example: a response with success true and null data shows a fixed
                            // no-data message instead of calling getWorkInfoOnSplashSuccess. That
                            // callback therefore only ever receives a non-null WorkInfo.
                            if (t.data == null) {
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
                        view.hideProgress()
                    }
                })
    }

    override fun userLogin(phone: String, password: String) {
        ApiManager.createReq(LoginService::class.java)
                .userLogin(phone,password.toMd5())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<UserInfo>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()
                    }

                    override fun onNext(t: Result<UserInfo>) {
                        view.hideProgress()
                        if (t.success) {
                            // No null check here. loginSuccess accepts a nullable UserInfo, so it
                            // must handle a successful response that carries no data.
                            view.loginSuccess(t.data)

                        } else {
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                        view.hideProgress()
                    }
                })
    }

    /**
     * Clears the container rather than disposing it, so the presenter can still start new requests
     * afterwards.
     */
    override fun unSubscribe() {
        disposables.clear()
    }
}
