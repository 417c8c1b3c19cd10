/*
 * Backs the mine fragment with four separate network requests: account info and generalize entries
 * from HomeService, a share link from TransactionService, and a money-out application through
 * HomeService. ApiManager builds each request, which runs on the io scheduler and delivers to the
 * main thread. Each shows progress on subscribe and hides it on a response or an error. All
 * subscriptions go into one shared CompositeDisposable, so unSubscribe cancels every pending
 * request, whichever method started it. When a response's success flag is false, the server's
 * message goes to showError.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.HomeService
import com.cloud.holdon.TransactionService
import com.cloud.holdon.entity.InviteFriendsEntity
import com.cloud.holdon.entity.MineGeneralizeBean
import com.cloud.holdon.entity.MineInfo
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.http.ApiManager

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MineFragmentPresenter(val view: MineFragmentContract.View):MineFragmentContract.Presenter
{

    // Shared by all four requests. It is cleared rather than disposed, so it can accept new
    // subscriptions after unSubscribe.
    val disposables = CompositeDisposable()

    override fun getShareUrl(phone: String) {
        // Calls the same invite-friends endpoint as InviteFriendsPresenter but passes only the url
        // string from the returned entity to the view.
        ApiManager.createReq(TransactionService::class.java)
                .getInviteFriendsUrl(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<Result<InviteFriendsEntity>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()
                    }

                    override fun onNext(t: Result<InviteFriendsEntity>) {
                        view.hideProgress()
                        if(t.success){
                            // Unwraps both the entity and its url field, because
                            // getShareUrlSuccess takes a non-null String.
                            val url=t.data!!.url!!
                            view.getShareUrlSuccess(url)
                        }else{
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                        view.hideProgress()
                    }

                })
    }

    override fun applyMoneyOut(phone: String) {
        ApiManager.createReq(HomeService::class.java)
                .applyMoneyOut(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<ResultN>{
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()

                    }

                    override fun onNext(t: ResultN) {
                        view.hideProgress()
                        if(t.success){
                            // On success, the server's message text is what the view shows as
                            // confirmation.
                            view.applyMoneyOutSuccess(t.message)

                        }else{
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                        view.hideProgress()
                    }
                })
    }

    override fun getMineGeneralize(type: Int) {
        ApiManager.createReq(HomeService::class.java)
                .getMineGeneralize(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<List<MineGeneralizeBean>>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()

                    }

                    override fun onNext(t: Result<List<MineGeneralizeBean>>) {
                        view.hideProgress()
                        if(t.success){
                            // Only a null list counts as no data. An empty list with success true
                            // still reaches getMineGeneralizeSuccess, which leaves the empty state
                            // to the view.
                            if(t.data==null){
                                view.showError("没有数据")
                            }else{
                                view.getMineGeneralizeSuccess(t.data!!)

                            }
                        }else{
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                        view.hideProgress()

                    }


                })
    }

    override fun getMineInfo(phone: String) {
        ApiManager.createReq(HomeService::class.java)
                .getMineInfo(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<MineInfo>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                        view.showProgress()

                    }

                    override fun onNext(t: Result<MineInfo>) {
                        view.hideProgress()
                        if(t.success){
                            // Follows the same null rule as getMineGeneralize: a successful
                            // response with no body shows a fixed no-data message instead of
                            // calling getMineInfoSuccess.
                            if(t.data==null){
                                view.showError("没有数据")
                            }else{
                                view.getMineInfoSuccess(t.data!!)

                            }
                        }else{
                            view.showError(t.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                        view.hideProgress()
                    }


                })
    }

    // Cancelling a request before it answers also skips its hideProgress call, because a disposed
    // observer receives no further callbacks.
    override fun unSubscribe() {
        disposables.clear()
    }
}
