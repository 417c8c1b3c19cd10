/*
 * Fetches a pay code and a notice for a phone number through HomeService and reports each result
 * to the view. Network work runs on the io scheduler and callbacks arrive on the Android main
 * thread. Every subscription's Disposable goes into one shared container, so unSubscribe cancels
 * all pending requests together. Progress is shown on subscribe and hidden on the result or error.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.HomeService
import com.cloud.holdon.entity.PayCodeModel
import com.cloud.holdon.entity.Result
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AttestationPresenter(val view: AttestationContract.View) : AttestationContract.Presenter {
    /**
     * clear() disposes the held subscriptions but leaves the container usable, so new requests can
     * still be made after unSubscribe.
     */
    val disposables = CompositeDisposable()

    override fun getPayCode(phone: String) {
        ApiManager.createReq(HomeService::class.java).getPayCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<PayCodeModel>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<PayCodeModel>) {
                        view.hideProgress()
                        if (t.success) {
                            // A result marked successful must carry data, or this assertion
                            // throws.
                            view.getPayCodeSuccess(t.data!!)
                        } else {
                            view.showError(t.message)
                        }
                    }

                    // The error message may be null, which is why the view's showError takes a
                    // nullable String.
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

    override fun getNotice(phone: String) {
        ApiManager.createReq(HomeService::class.java).getNotice(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<String>> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<String>) {
                        view.hideProgress()
                        if (t.success) {
                            // On success the notice text comes from message, not data.
                            view.getNoticeSuccess(t.message)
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

    /**
     * Call this when the view goes away so no callback reaches it afterwards.
     */
    override fun unSubscribe() {
        disposables.clear()
    }
}
