/*
 * Requests a payment QR-code record for a phone number and amount through TransactionService and
 * passes the result to the view. The request runs on the io scheduler and its callbacks arrive on
 * the Android main thread, so every view call happens on the UI thread. Each subscription goes
 * into a CompositeDisposable, so unSubscribe can cancel a request that is still pending.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.TransactionService
import com.cloud.holdon.entity.IdentificationBean
import com.cloud.holdon.entity.Result
import com.cloud.holdon.http.ApiManager

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class IdentificationActivityPresenter(val view: IdentificationActivityContract.View): IdentificationActivityContract.Presenter{

    /**
     * Holds every request this presenter has started until unSubscribe clears it.
     */
    val disposables = CompositeDisposable()

    override fun getToPayQrCode(phone: String, amount: String) {
        ApiManager.createReq(TransactionService::class.java)
                .topay(phone,amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<Result<IdentificationBean>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()

                    }

                    override fun onNext(t: Result<IdentificationBean>) {
                        view.hideProgress()
                        // When the success flag is set, the data goes to the view. Otherwise the
                        // view gets a fixed message rather than the server's own text.
                        if (t.success) {
                            view.getToPaySuccess(t.data!!)

                        } else {
                            view.showError("获取二维码失败")
                        }

                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message )
                        view.hideProgress()
                    }
                })
    }

    override fun unSubscribe() {
        disposables.clear()
    }
}
