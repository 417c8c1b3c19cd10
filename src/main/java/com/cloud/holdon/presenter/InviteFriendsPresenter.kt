/*
 * Fetches the invite-friends entity for a phone number from TransactionService on the io scheduler
 * and hands the result to the view on the main thread. Progress is shown when the subscription
 * starts and hidden on either a response or an error. All subscriptions collect in one
 * CompositeDisposable, which unSubscribe clears.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.TransactionService
import com.cloud.holdon.entity.InviteFriendsEntity
import com.cloud.holdon.entity.Result
import com.cloud.holdon.http.ApiManager

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InviteFriendsPresenter(val view:InviteFriendsContract.View):InviteFriendsContract.Presenter {


    val disposables = CompositeDisposable()

    override fun getUrl(phone: String) {
        ApiManager.createReq(TransactionService::class.java)
                .getInviteFriendsUrl(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<InviteFriendsEntity>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()
                    }

                    override fun onNext(t: Result<InviteFriendsEntity>) {
                        view.hideProgress()
                        // A response can still report failure. When success is false, the server's
                        // message, which may be null, goes to showError instead of the data.
                        if(t.success){
                            view.getUrlSuccess(t.data!!)
                        }else{
                            view.showError(t.message)
                        }
                    }

                    // Transport or parsing failures arrive here rather than in onNext, so this
                    // path must also hide the progress indicator.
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
