/*
 * Requests a WeChat bind QR code string from TransactionService for a phone number and passes it
 * to the view. The request runs on io, callbacks run on the main thread, and the subscription is
 * kept for unSubscribe. Progress brackets the request.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.TransactionService
import com.cloud.holdon.entity.Result
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BindWechatPresenter(val view: BindWechatContract.View) : BindWechatContract.Presenter {
    val disposables = CompositeDisposable()

    override fun getBindWechatQrCode(phone: String) {
        ApiManager.createReq(TransactionService::class.java).getBindWechatQrCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<String>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<String>) {
                        view.hideProgress()
                        if (t.success) {
                            // Success requires non-null data; a missing payload makes this
                            // assertion throw.
                            view.getBindWechatQrCodeSuccess(t.data!!)
                        } else {
                            view.showError(t.message)
                        }
                    }

                    // Connection failures, timeouts and non-2xx HTTP responses arrive here, not in
                    // onNext.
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
