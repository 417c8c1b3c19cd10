/*
 * Fetches the withdraw list for a phone number and hands the outcome to the view. The request runs
 * on the io scheduler and delivers on the Android main thread. Each subscription is kept in one
 * shared composite, so unSubscribe can cancel requests still in flight.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.WorkService
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.WithdrawItem
import com.cloud.holdon.http.ApiManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WithdrawListPresenter(val view: WithdrawListContract.View)
    : WithdrawListContract.Presenter {

    /**
     * Holds the requests started by getWithdrawList; clear() disposes them yet leaves the
     * composite usable for later calls.
     */
    val disposables = CompositeDisposable()

    override fun getWithdrawList(phone: String) {

        ApiManager.createReq(WorkService::class.java).getWithdrawList(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<List<WithdrawItem>>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: Result<List<WithdrawItem>>) {

                        // A reply that arrives with success false goes to showError with its
                        // message instead of being passed as data.
                        if (t.success) {

                            view.getWithdrawListSuccess(t.data)
                        } else {

                            view.showError(t.message)
                        }
                    }

                    // Network or parsing failures end here, and the throwable's message, possibly
                    // null, goes to the view.
                    override fun onError(e: Throwable) {

                        view.showError(e.message)
                    }
                })
    }

    override fun unSubscribe() {
        disposables.clear()
    }

}
