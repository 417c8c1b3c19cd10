/*
 * Startup screen that waits one second, fetches SecondMoney through SplashPresenter, then chooses
 * the next step from data saved with Paper. With no saved userInfo it opens login. With a saved
 * isWorking flag it first sends work state 1 or 0 and then fetches WorkInfo; without the flag it
 * fetches WorkInfo at once. The presenter answers through the View callbacks, and the last
 * callback starts MainActivity with the WorkInfo and finishes this screen.
 */
package com.cloud.holdon.activity

import android.os.Bundle
import android.view.View

import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.activity.login.LoginActivity
import com.cloud.holdon.entity.SecondMoney
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.presenter.SplashContract
import com.cloud.holdon.presenter.SplashPresenter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.paperdb.Paper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_splash.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class SplashActivity : RxAppCompatActivity() , AnkoLogger ,SplashContract.View{

    lateinit var mPresenter : SplashContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mPresenter = SplashPresenter(this)
        MyActivityManager.addActivity(this)
        //一秒后请求接口
        Observable
                .interval(1, 1, TimeUnit.SECONDS)
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                            override fun onNext(aLong: Long) {
                                dis.dispose()
                                mPresenter.getSecondMoney()
                            }

                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                toast("失败了$Unit")
                            }

                            override fun onComplete() {
                            }

                            // onSubscribe runs before any onNext, so dis is set by the time onNext
                            // disposes it.
                            override fun onSubscribe(d: Disposable) {
                                dis = d
                            }
                        }
                )
    }
    lateinit var dis : Disposable

    /**
     * Each failure shows the retry button again; a tap retries the request and hides the button
     * until the next result.
     */
    override fun showError(message : String?) {
        toast("网络链接失败,请检查网络链接后重试"+message.toString())
        retryButton.visibility = View.VISIBLE
        retryButton.onClick {
            mPresenter.getSecondMoney()
            retryButton.visibility = View.GONE
        }
    }

    override fun getSecondMoneySuccess(data: SecondMoney) {
        App.secondMoney = data
        // The value is checked for null before it is read and used, so a missing account leads to
        // login.
        if(Paper.book().read<UserInfo>("userInfo") != null){
            val userInfo = Paper.book().read<UserInfo>("userInfo")
            App.userInfo = userInfo
            if(Paper.book().read<Boolean>("isWorking") != null){
                val isWorking = Paper.book().read<Boolean>("isWorking")
                // Example: true sends state 1 with the phone, then updateWorkStateSuccess fetches
                // WorkInfo; false does the same with state 0.
                if(isWorking) {
                    //上班中,更新工作状态为1
                    mPresenter.updateWorkState(1, App.userInfo.phone)
                }else{
                    //未上班,更新工作状态为0
                    mPresenter.updateWorkState(0, App.userInfo.phone)
                }
            }else{
                //没有工作状态记录,直接请求WorkInfo
                mPresenter.getWorkInfo(App.userInfo.phone)
            }
        }else{
            //还没有账户
            startActivity<LoginActivity>()
            finish()
        }
    }

    /**
     * After the state update, the flow goes on to fetch WorkInfo, as in the branch without a saved
     * flag.
     */
    override fun updateWorkStateSuccess() {
        mPresenter.getWorkInfo(App.userInfo.phone)
    }

    override fun getWorkInfoOnSplashSuccess(data: WorkInfo) {
        App.workInfo = data
        // The "text" extra is passed on only when this activity received one.
        if(intent.getStringExtra("text") != null){
            startActivity<MainActivity>("workInfo" to data,"text" to intent.getStringExtra("text"))
        }else{
            startActivity<MainActivity>("workInfo" to data)
        }
        finish()
    }

    /**
     * Removes this activity from the registry and tells the presenter to unsubscribe.
     */
    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this)
        mPresenter.unSubscribe()
    }

}
