/*
 * Sends a password change to LoginService with both passwords hashed by toMd5, then reports
 * success or the server's message to the view. Threading, progress handling and disposal follow
 * the same pattern as the other presenters.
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

class ChangePasswordPresenter(val view: ChangePasswordContract.View) : ChangePasswordContract.Presenter {
    val disposables = CompositeDisposable()

    override fun changePassword(phone: String, currentPassword: String, newPassword: String) {

        // Both passwords are hashed on the calling thread when the request is built, so the server
        // receives only the hashes; the phone number is sent as given.
        ApiManager.createReq(LoginService::class.java).
                changePassword(phone, currentPassword.toMd5(), newPassword.toMd5())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResultN> {
                    override fun onComplete() {

                    }

                    // ResultN carries no payload, so only success and message are read.
                    override fun onNext(t: ResultN) {
                        view.hideProgress()
                        if (t.success) {
                            view.changePasswordSuccess()
                        } else {
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()
                    }
                })
    }

    override fun unSubscribe() {
        disposables.clear()
    }
}
