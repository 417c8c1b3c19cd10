/*
 * Runs a bound service that drives a timed earning session from one-second RxJava intervals and
 * reports every change as a WorkEvent on RxBus. onBind reads the WorkInfo extra, and init picks
 * per-second rates and a time cap by membership. Then, by is_have, init either starts the work
 * loop, restores the totals or starts a countdown. The work loop runs cycles of seven
 * random-length steps and requests a payout at the end of each cycle; only a successful
 * updateWorkInfo response moves lastworkedTime on to the next cycle. endWork and the failure paths
 * stop the loop and clear the Paper "isWorking" flag.
 */
package com.cloud.holdon.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.cloud.holdon.App
import com.cloud.holdon.RxBus
import com.cloud.holdon.WorkService
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.event.WorkEvent
import com.cloud.holdon.event.WorkEventType
import com.cloud.holdon.function.nextDouble
import com.cloud.holdon.function.nextInt
import com.cloud.holdon.http.ApiManager

import io.paperdb.Paper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.ResourceSubscriber

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.toast

class DaemonService : Service(), AnkoLogger {


    /**
     * Subscription handles set by runTimer, runWork, updateWorkInfo and endWork; onDestroy
     * disposes all four.
     */
    var timeDisposable: Disposable? = null
    var workDisposable: Disposable? = null
    var updateWorkDisposable: Disposable? = null
    var stopWorkDisposable: Disposable? = null


    //服务是否正在工作
    var isWork: Boolean = false

    //工作信息
    var workInfo: WorkInfo? = null

    /**
     * Type posted on the current tick; updateWorkInfo sets STEP7 on success, and the next tick
     * overwrites it.
     */
    var type: WorkEventType = WorkEventType.NORMAL
    var workedTime: Long = 0//工作了多长时间
    var money: Double = 0.0//本轮挣的钱
    var workedMoney: Int = 0//共挣了多少钱
    /**
     * Step lengths in seconds, redrawn when each cycle starts; step3 is drawn from nextInt(5, 20)
     * and the others from MIN_STEP_SECOND..MAX_STEP_SECOND.
     */
    var step1Second: Int = 0
    var step2Second: Int = 0
    var step3Second: Int = 0
    var step4Second: Int = 0
    var step5Second: Int = 0
    var step6Second: Int = 0
    var step7Second: Int = 0
    val MIN_STEP_SECOND: Int = 1
    val MAX_STEP_SECOND: Int = 5
    /**
     * Tick value at which the current cycle starts; runWork resets it to 0 so the first tick
     * matches the STEP0 branch.
     */
    var lastworkedTime: Long = 0
    var tick: Long = 0//工作循环当前的秒数

    /**
     * Copied from App.secondMoney by init; minMoneySecond, maxMoneySecond and mostWorkTime hold
     * the member or normal pair chosen for the current user.
     */
    var MEMBER_SECOND_MONEY_MIN: Double = 0.0
    var MEMBER_SECOND_MONEY_MAX: Double = 0.0
    var NORMAL_SECOND_MONEY_MIN: Double = 0.0
    var NORMAL_SECOND_MONEY_MAX: Double = 0.0
    var MEMBER_WORK_TIME_MAX: Long = 0
    var NORMAL_WORK_TIME_MAX: Long = 0
    var minMoneySecond: Double = 0.0
    var maxMoneySecond: Double = 0.0
    var mostWorkTime: Long = 0

    private val mBinder: MyBinder = MyBinder()

    /**
     * A missing or non-WorkInfo extra makes the cast fail; init runs again on every bind.
     */
    override fun onBind(intent: Intent): IBinder {
        workInfo = intent.getSerializableExtra("workInfo") as WorkInfo
        init(workInfo)
        return mBinder
    }

    /**
     * Hands in-process clients the service instance so they can call runWork and endWork directly.
     */
    inner class MyBinder : Binder() {
        val service: DaemonService
            get() = this@DaemonService

    }

    override fun onDestroy() {
        workDisposable?.dispose()
        updateWorkDisposable?.dispose()
        timeDisposable?.dispose()
        stopWorkDisposable?.dispose()
        super.onDestroy()
    }

    fun init(workInfo: WorkInfo?) {
        MEMBER_SECOND_MONEY_MIN = App.secondMoney.memberMin
        MEMBER_SECOND_MONEY_MAX = App.secondMoney.memberMax
        NORMAL_SECOND_MONEY_MIN = App.secondMoney.noMemberMin
        NORMAL_SECOND_MONEY_MAX = App.secondMoney.noMemberMax
        MEMBER_WORK_TIME_MAX = App.secondMoney.earnSecondMaxMember
        NORMAL_WORK_TIME_MAX = App.secondMoney.earnSecondMaxNoMember

        // Only member == 1 selects member rates; any other value gets normal rates.
        if (App.userInfo.member == 1) {
            minMoneySecond = MEMBER_SECOND_MONEY_MIN
            maxMoneySecond = MEMBER_SECOND_MONEY_MAX
            mostWorkTime = MEMBER_WORK_TIME_MAX
        } else {
            minMoneySecond = NORMAL_SECOND_MONEY_MIN
            maxMoneySecond = NORMAL_SECOND_MONEY_MAX
            mostWorkTime = NORMAL_WORK_TIME_MAX
        }
        // is_have 4 resumes with the stored totals and starts the loop at once. Case 3 restores
        // only the totals, deriving elapsed time from the remaining allowance; e.g. mostWorkTime
        // 3600 and allowTime 600 give workedTime 3000. Case 1 starts the countdown, and any other
        // value does nothing.
        if (workInfo != null && workInfo.is_have == 4) {
            workedTime = workInfo.WorkTable.allTime.toLong()
            workedMoney = workInfo.workedMoney
            runWork()
        } else if (workInfo != null && workInfo.is_have == 3) {
            workedMoney = workInfo.workedMoney
            workedTime = mostWorkTime - workInfo.allowTime
        } else if (workInfo != null && workInfo.is_have == 1) {
            runTimer()
        }

    }

    //等待时间计时
    private fun runTimer() {
        // No observeOn, so onNext runs off the main thread. With allowTime 3, ticks 0..3 post
        // CANNOT_START with 3..0 remaining; tick 4 posts CANNOT_START with -1, then CAN_START with
        // -1, and stops the timer.
        timeDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResourceSubscriber<Long>() {

                    override fun onNext(t: Long) {
                        RxBus.get().post(WorkEvent(WorkEventType.CANNOT_START, workInfo!!.allowTime - t, 0))
                        if (workInfo!!.allowTime >= t) {
                            isWork = false
                        } else {
                            RxBus.get().post(WorkEvent(WorkEventType.CAN_START, workInfo!!.allowTime - t, 0))
                            timeDisposable!!.dispose()
                        }
                    }

                    override fun onError(t: Throwable) {
                        t.printStackTrace()
                    }

                    override fun onComplete() {

                    }
                })
    }

    //开始工作
    fun runWork() {
        // The flag is persisted before the loop starts; endWork and the updateWorkInfo failure
        // paths set it back to false.
        isWork = true
        Paper.book().write<Boolean>("isWorking", true)
        lastworkedTime = 0
        // Buffered and observed on the main thread, so the loop and the updateWorkInfo callbacks
        // change the shared fields on the same thread.
        workDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ResourceSubscriber<Long>() {

                    override fun onNext(t: Long) {
                        // Saved so updateWorkInfo can tell how far the loop has run by the time
                        // the server answers.
                        tick = t
                        // workedTime keeps counting from the restored total; reaching mostWorkTime
                        // ends the loop through the subscriber's own dispose and posts TOLONG.
                        workedTime++
                        if (workedTime >= mostWorkTime) {
                            dispose()
                            isWork = false
                            RxBus.get().post(WorkEvent(WorkEventType.TOLONG, t, 0))
                        } else {

                            // t is matched against offsets from the cycle start, and the first
                            // matching branch wins. With lastworkedTime 0 and steps
                            // 2,3,10,1,4,2,3, STEP0 fires at 0, STEP1 at 2, STEP2 at 5, STEP3 at
                            // 15, STEP4 at 16, STEP5 at 20, STEP6 at 22 and the payout at 25.
                            // Until a payout succeeds, later ticks fall to NORMAL.
                            when (t) {
                                lastworkedTime -> {
                                    type = WorkEventType.STEP0

                                    step1Second = nextInt(MIN_STEP_SECOND, MAX_STEP_SECOND)
                                    step2Second = nextInt(MIN_STEP_SECOND, MAX_STEP_SECOND)
                                    step3Second = nextInt(5, 20)
                                    step4Second = nextInt(MIN_STEP_SECOND, MAX_STEP_SECOND)
                                    step5Second = nextInt(MIN_STEP_SECOND, MAX_STEP_SECOND)
                                    step6Second = nextInt(MIN_STEP_SECOND, MAX_STEP_SECOND)
                                    step7Second = nextInt(MIN_STEP_SECOND, MAX_STEP_SECOND)
                                }
                                lastworkedTime + step1Second -> {
                                    type = WorkEventType.STEP1
                                }
                                lastworkedTime + step1Second + step2Second -> {
                                    type = WorkEventType.STEP2
                                }
                                lastworkedTime + step1Second + step2Second + step3Second -> {
                                    type = WorkEventType.STEP3
                                }
                                lastworkedTime + step1Second + step2Second + step3Second + step4Second -> {
                                    type = WorkEventType.STEP4
                                }
                                lastworkedTime + step1Second + step2Second + step3Second + step4Second + step5Second -> {
                                    type = WorkEventType.STEP5
                                }
                                lastworkedTime + step1Second + step2Second + step3Second + step4Second + step5Second + step6Second -> {
                                    type = WorkEventType.STEP6
                                }
                                lastworkedTime + step1Second + step2Second + step3Second + step4Second + step5Second + step6Second + step7Second -> {
                                    // A random rate times 4 plus steps 1 to 6; step7 is left out.
                                    // A rate of 0.5 with the steps above gives 0.5 × 26 = 13.0, so
                                    // 13 is sent.
                                    money = nextDouble(minMoneySecond, maxMoneySecond)
                                    money *= (3 + step1Second + 1 + step2Second + step3Second + step4Second + step5Second + step6Second)
                                    type = WorkEventType.NORMAL
                                    updateWorkInfo(money.toInt())
                                }
                                else -> {
                                    type = WorkEventType.NORMAL
                                }

                            }
                            // Posted every tick; money keeps the last payout value between cycles
                            // and is truncated to Int.
                            RxBus.get().post(WorkEvent(type, t, money.toInt()))

                        }
                    }

                    override fun onError(t: Throwable) {
                        t.printStackTrace()
                    }

                    override fun onComplete() {

                    }
                })
    }

    //结束工作
    fun endWork() {
        // The flag is cleared before the request; the loop is disposed on success, failure and
        // network error, and STOP_ERROR is posted only on failure or error.
        isWork = false
        Paper.book().write<Boolean>("isWorking", false)
        stopWorkDisposable = ApiManager
                .createReq(WorkService::class.java)
                .endWork(App.userInfo.phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ResourceSubscriber<ResultN>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: ResultN) {
                        if (t.success && workDisposable != null) {
                            workDisposable!!.dispose()
                            info { "结束工作" }
                        } else if (!t.success) {
                            workDisposable?.dispose()
                            RxBus.get().post(WorkEvent(WorkEventType.STOP_ERROR, 0L, 0))
                        }
                    }

                    override fun onError(e: Throwable) {
                        workDisposable?.dispose()
                        RxBus.get().post(WorkEvent(WorkEventType.STOP_ERROR, 0L, 0))
                        e.printStackTrace()
                    }
                })
    }

    //更新用户工资
    private fun updateWorkInfo(money: Int) {
        // Sends one cycle's payout; the loop keeps ticking while the request is pending.
        updateWorkDisposable = ApiManager
                .createReq(WorkService::class.java)
                .updateWorkInfo(App.userInfo.phone, money)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ResourceSubscriber<Result<Int>>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Result<Int>) {

                        when (t.success) {
                            true -> {
                                // The next cycle starts two seconds after the last step
                                // (lastworkedTime + 2 + the sum of steps), or on the next tick if
                                // the response came late. With lastworkedTime 0 and a step sum of
                                // 25, a reply at tick 25 gives 27, and a reply at tick 30 gives
                                // 31. Either way the start stays in the future, so the STEP0
                                // branch can still match.
                                lastworkedTime = maxOf(lastworkedTime + (1 + step1Second + 1 + step2Second + step3Second + step4Second + step5Second + step6Second + step7Second), tick + 1)
                                type = WorkEventType.STEP7
                                // A successful result with null data throws here.
                                workedMoney += t.data!!
                                RxBus.get().post(WorkEvent(type, 0, t.data!!))
                            }
                            else -> {
                                // Server refusal clears the flag, stops the loop, posts
                                // UPDATE_ERROR and shows the server's message.
                                Paper.book().write<Boolean>("isWorking", false)
                                isWork = false
                                workDisposable?.dispose()
                                RxBus.get().post(WorkEvent(WorkEventType.UPDATE_ERROR, 0L, 0))
                                toast("" + t.message)
                            }
                        }
                    }

                    // Network failure follows the same stop path as a refusal but shows a fixed
                    // message.
                    override fun onError(e: Throwable) {
                        toast("连接服务器失败,请检查您的网络设置")
                        Paper.book().write<Boolean>("isWorking", false)
                        isWork = false
                        RxBus.get().post(WorkEvent(WorkEventType.UPDATE_ERROR, 0L, 0))
                        workDisposable?.dispose()
                        e.printStackTrace()
                    }
                })

    }


}
