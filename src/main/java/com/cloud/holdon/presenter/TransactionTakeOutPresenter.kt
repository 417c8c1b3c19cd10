/*
 * Handles the withdrawal screen: one request reads what a phone can withdraw, and the other
 * withdraws an integer amount, both through TransactionService. Each request shows progress in
 * onSubscribe and hides it on a reply or an error, and a false success flag shows the server's
 * message. All handles share one CompositeDisposable, which unSubscribe clears.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.TransactionService
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.TransactionOutBean
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TransactionTakeOutPresenter(val view: TransactionTakeOutContract.View) : TransactionTakeOutContract.Presenter {

    override fun getCanTakeOutMoney(phone: String) {
        ApiManager.createReq(TransactionService::class.java).getCanTakeOutMoney(phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Result<TransactionOutBean>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
                view.showProgress()
            }

            override fun onNext(t: Result<TransactionOutBean>) {
                // Progress ends before branching so that both outcomes close it; on success the
                // payload is unwrapped with !!, so a successful reply must carry data.
                view.hideProgress()
                if (t.success) {
                    view.getCanTakeOutMoneySuccess(t.data!!)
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
     * Lazy, and first created when either request subscribes.
     */
    val disposables by lazy { CompositeDisposable() }
    override fun unSubscribe() {
        // Clearing cancels pending requests without calling hideProgress, because no doOnDispose
        // is attached here.
        disposables.clear()
    }

    override fun takeOutMoney(phone: String, amout: Int) {
        // The amount is passed to transactionTakeOut exactly as given; this presenter applies no
        // check to it.
        ApiManager.createReq(TransactionService::class.java).transactionTakeOut(phone, amout).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResultN> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
                view.showProgress()
            }

            override fun onNext(t: ResultN) {
                // Hides progress before the branch; success only triggers takeOutSuccess, since
                // the reply carries no data.
                view.hideProgress()
                if (t.success) {
                    view.takeOutSuccess()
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
}
