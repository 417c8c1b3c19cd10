/*
 * Runs the two registration requests against LoginService on the io scheduler and delivers the
 * results on the main thread, showing progress while each request is pending. Both requests keep
 * their handles in one CompositeDisposable, which unSubscribe clears. A reply with a false success
 * flag shows the server's message, and a thrown error shows the exception's message.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.LoginService
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.function.toMd5
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RegisterPresenter(val view: RegisterContract.View) : RegisterContract.Presenter {
    /**
     * Public and lazy; it is first touched by the first onSubscribe.
     */
    val disposables by lazy { CompositeDisposable() }

    override fun getAuthCode(phone: String) {
        ApiManager.createReq(LoginService::class.java).getAuthCode(phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResultN> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
                view.showProgress()
            }

            override fun onNext(t: ResultN) {
                // Progress is hidden before branching, so both the success and the failure reply
                // end it.
                view.hideProgress()
                if (t.success) {
                    view.getAuthCodeSuccess()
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

    override fun userRegister(phone: String, password: String, invitationCode: String, authCode: String) {
        // The password is hashed with toMd5 before it is sent, while the other fields go as given;
        // doOnDispose hides progress if unSubscribe cancels the request while it is still pending.
        ApiManager.createReq(LoginService::class.java).userRegister(phone, password.toMd5(), invitationCode, authCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnDispose {
            view.hideProgress()
        }.doOnSubscribe {
            view.showProgress()
        }.subscribe(object : Observer<ResultN> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
                view.showProgress()
            }

            // As in getAuthCode, the reply hides progress first, then picks the success callback
            // or the server message.
            override fun onNext(t: ResultN) {
                view.hideProgress()
                if (t.success) {
                    view.userRegisterSuccess()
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

    override fun unSubscribe() {
        disposables.clear()
    }

}
