/*
 * Drives the work tab, whose service runs a per-second task loop on the clock, a TestScheduler, so
 * seconds pass only when the test advances it. tickUntil alternates idling the main looper with
 * stepping or triggering that clock, because server answers arrive on other threads while the loop
 * waits on virtual time. start carries a run from the button click through device info and the
 * server's start to the first task's marker, and finishTask jumps to that task's last step. The
 * tests then check credits, stopping, refusals, lost connections, time caps, resuming after a
 * relaunch, the rest countdown and a work-info refresh.
 */
package com.cloud.holdon

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.fragment.HomeFragment
import com.cloud.holdon.fragment.OperationFragment
import com.cloud.holdon.function.moneyFormat
import com.cloud.holdon.function.toMd5
import com.cloud.holdon.function.timeFormat
import com.cloud.holdon.http.ApiManager
import com.sun.net.httpserver.HttpServer
import io.paperdb.Paper
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class OperationFragmentTest : JobTest() {

    /**
     * A client for the work endpoints, called from the test to set or read server state alongside
     * the app.
     */
    private val work = ApiManager.createReq(WorkService::class.java)

    private fun openTab(main: MainActivity): OperationFragment {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        // Running the looper commits the tab switch so the fragment can be found.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.first { it is OperationFragment } as OperationFragment
    }

    /**
     * Runs what falls due on [clock], and unless [step] is false moves it on a second each time, until [done]
     * holds. Without stepping, a loop just subscribed runs only its first second.
     */
    private fun tickUntil(what: String, step: Boolean = true, done: () -> Boolean) = idleUntil(what) {
        // done is checked first and the clock moves only while it is false, so a condition that
        // already holds advances nothing; triggerActions runs only what is due at the current
        // virtual time.
        done().also { if (!it) if (step) clock.advanceTimeBy(1, TimeUnit.SECONDS) else clock.triggerActions() }
    }

    /** Clicks start and waits for the first task's marker (STEP0, the loop's first second). */
    private fun start(tab: OperationFragment) {
        tab.operationButton.performClick()
        // The three waits follow the start order: device info shown, the server's start answer
        // recorded in isWork, then the first task's map marker.
        tickUntil("device info") { tab.textTop.text.startsWith("手机型号:") }
        tickUntil("the server's start") { tab.mService.isWork }
        tickUntil("STEP0", false) { tab.aMap.mapScreenMarkers.isNotEmpty() }
    }

    /** Moves the clock to the last step of the task STEP0 began, where the service asks the server for the credit. */
    private fun finishTask(tab: OperationFragment) = with(tab.mService) {
        // Advancing by the sum of the seven step lengths read from the service reaches the task's
        // last step in one call; TestScheduler runs every action falling due on the way, in time
        // order.
        clock.advanceTimeBy((step1Second + step2Second + step3Second + step4Second + step5Second + step6Second + step7Second).toLong(), TimeUnit.SECONDS)
    }

    @Test
    fun workRunCreditsEachTaskAndStops() {
        val user = signUp("13800000013")
        val main = launchMain(user)
        val tab = openTab(main)
        assertEquals("已准备就绪,开启新的任务进程", tab.textTop.text.toString())
        start(tab)
        assertEquals("服务器响应成功,开始任务流", ShadowToast.getTextOfLatestToast())
        assertEquals("停止运行", tab.operationButton.text.toString())
        val city = tab.aMap.mapScreenMarkers.single().title
        val cities = tab.citys.associateBy { it.name }
        assertEquals(31.2, cities.getValue("上海").latitude, 0.1)
        assertEquals(117.2, cities.getValue("徐州").longitude, 0.05)
        assertEquals(34.3, cities.getValue("徐州").latitude, 0.05)
        assertTrue(tab.textContent.text.startsWith("与${city}云服务器连接成功\n尝试与云服务器进行连接...\n"))
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // In the first task the clock passes 3 more seconds before the credit is awaited, so its
        // answer lands after the next task was due; in the second task the credit is awaited
        // straight away.
        repeat(2) { task ->
            if (task > 0) {
                clock.advanceTimeBy(1, TimeUnit.SECONDS)   // the late credit's next second starts the next task
                idleUntil("the next task") { tab.aMap.mapScreenMarkers.isNotEmpty() }
            }
            val before = tab.mService.workedMoney
            finishTask(tab)
            if (task == 0) clock.advanceTimeBy(3, TimeUnit.SECONDS)   // the credit answers after the next task was due
            // workedMoney grows only once the server's credit answer is handled, and the
            // difference is the commission the log line must show.
            idleUntil("the credit") { tab.mService.workedMoney > before }
            val money = moneyFormat(tab.mService.workedMoney - before)
            assertTrue(tab.textContent.text.startsWith("任务进程已结束，准备下一个任务\n本次任务所得佣金${money}元\n停止任务进程"))
        }
        val earned = moneyFormat(tab.mService.workedMoney)
        assertEquals(earned, tab.textMoney.text.toString())
        assertEquals(earned, home.textMoney.text.toString())
        // The total shown on the tab must match the home tab and the nowAllMoney the server
        // stores.
        assertEquals(tab.mService.workedMoney, ApiManager.createReq(HomeService::class.java).getHomeInfo(user.phone).blockingFirst().data!!.nowAllMoney)
        assertEquals(timeFormat(tab.mService.workedTime), tab.timeTextView.text.toString())

        tab.operationButton.performClick()
        assertEquals("开始运行", tab.operationButton.text.toString())
        assertTrue(tab.textContent.text.startsWith("工作结束累计收益$earned 元\n"))
        assertTrue(tab.aMap.mapScreenMarkers.isEmpty())
        // Stopping clears the stored isWorking flag that the splash reads at the next launch.
        assertFalse(Paper.book().read<Boolean>("isWorking"))
        idleUntil("the loop stopped") { tab.mService.workDisposable!!.isDisposed }
        assertEquals(3, work.getWorkInfoOnStart(user.phone).blockingFirst().data!!.is_have)
    }

    @Test
    fun leavingWhileStartingStartsNoWork() {
        val main = launchMain(signUp("13800000019"))
        val tab = openTab(main)
        val crashes = crashes()
        tab.operationButton.performClick()
        tickUntil("device info") { tab.textTop.text.startsWith("手机型号:") }
        // The removal falls after the device info step but before the server's start answer is
        // handled.
        main.supportFragmentManager.beginTransaction().remove(tab).commitNow()   // as closing the main screen does
        // One more second lets any step scheduled on the clock fire after the removal.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idleAWhile()
        assertFalse(tab.mService.isWork)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun serverRefusalOrLostConnectionResetsTheTab() {
        val tab = openTab(launchMain(signUp("13800000014")))
        // A cap of 0 seconds makes the server refuse the start at once.
        server.settings.earnSecondMaxNoMember = 0
        tab.operationButton.performClick()
        tickUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("已达工作时长上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(tab.textContent.text.startsWith("已达工作时长上限\n"))
        assertEquals("开始运行", tab.operationButton.text.toString())

        server.settings.earnSecondMaxNoMember = 1200
        start(tab)
        // With the server gone mid-run, the stop request fails; the tab logs a lost connection and
        // still ends the run.
        server.stop()
        tab.operationButton.performClick()
        // A request caught by the stop can take the app's 5 s timeouts to fail, so these waits are longer.
        idleUntil("stop's lost connection", 20000) { tab.textContent.text.startsWith("与服务器断开链接\n工作结束累计收益") }
        assertTrue(tab.mService.workDisposable!!.isDisposed)

        server.start()
        start(tab)
        // This time the server goes away during a task, so the failure comes from the credit
        // request at the task's last step.
        server.stop()
        finishTask(tab)
        idleUntil("the credit's lost connection", 20000) { tab.textContent.text.startsWith("与服务器断开链接\n与服务器连接失败,请检查网络链接后重试\n") }
        assertEquals("连接服务器失败,请检查您的网络设置", ShadowToast.getTextOfLatestToast())
        // A short wait and another idle give a second failure time to arrive; the count of 2 is
        // the stop's earlier line plus exactly one from this failure.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, Regex("与服务器断开链接").findAll(tab.textContent.text).count())
        assertEquals("开始运行", tab.operationButton.text.toString())
        assertTrue(tab.mService.workDisposable!!.isDisposed)
    }

    /** Runs until the 5-second cap the server's settings give and returns the alert's message. */
    private fun capAlert(user: UserInfo): String {
        val tab = openTab(launchMain(user))
        tab.operationButton.performClick()
        tickUntil("the time cap") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // With a 5-second cap the run must end at exactly 5 worked seconds.
        assertEquals(5L, tab.mService.workedTime)
        assertEquals("开始运行", tab.operationButton.text.toString())
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun timeCapEndsTrialRunWithItsAlert() {
        server.settings.earnSecondMaxNoMember = 5
        assertEquals("非认证用户可试用20分钟,认证后可永久使用", capAlert(signUp("13800000015")))
    }

    @Test
    fun timeCapEndsMemberRunWithItsAlert() {
        server.settings.earnSecondMaxMember = 5
        signUp("13800000016")
        // Once approved, the account is a member; logging in again returns the UserInfo carrying
        // that status, which launchMain is then given.
        server.approveMember("13800000016")
        val member = ApiManager.createReq(LoginService::class.java).userLogin("13800000016", "abc123".toMd5()).blockingFirst().data!!
        assertEquals("当前工作以满12小时,需休息10小时后方可继续工作", capAlert(member))
    }

    @Test
    fun relaunchDuringRunResumesIt() {
        val user = signUp("13800000017")
        // The server's clock reads now, so elapsed time is exact: a start at now and a relaunch
        // 100 000 ms later give 100 s, shown as 00:01:40.
        var now = 1_000_000_000_000L
        server.settings.clock = { now }
        work.startWork(user.phone).blockingFirst()
        // The stored flag tells the tab that a run was under way when the app closed.
        Paper.book().write("isWorking", true)
        now += 100_000
        val tab = openTab(launchMain(user))
        assertEquals("停止运行", tab.operationButton.text.toString())
        assertEquals("00:01:40", tab.timeTextView.text.toString())
        tickUntil("STEP0", false) { tab.aMap.mapScreenMarkers.isNotEmpty() }
        // The loop's first second adds one, giving 101 s.
        assertEquals("00:01:41", tab.timeTextView.text.toString())
    }

    @Test
    fun restLocksTheButtonWithCountdownUntilTheWaitIsOver() {
        server.settings.earnSecondMaxNoMember = 60
        server.settings.restSeconds = 30
        val user = signUp("13800000018")
        var now = 1_000_000_000_000L
        server.settings.clock = { now }
        work.startWork(user.phone).blockingFirst()
        // 61 s after the start passes the 60 s cap by 1 s, so the tab opens 1 s into the 30 s rest
        // and counts down from 29.
        now += 61_000
        val tab = openTab(launchMain(user))
        tickUntil("the countdown", false) { tab.textTop.text.startsWith("开启工作倒计时") }
        assertEquals("开启工作倒计时 00:00:29", tab.textTop.text.toString())
        assertFalse(tab.operationButton.isClickable)
        // 28 more seconds leave 1 on the countdown, and the button stays locked until the timer
        // ends.
        clock.advanceTimeBy(28, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("开启工作倒计时 00:00:01", tab.textTop.text.toString())
        assertFalse(tab.operationButton.isClickable)
        tickUntil("the wait over") { tab.mService.timeDisposable!!.isDisposed }
        assertTrue(tab.operationButton.isClickable)
        assertEquals("已准备就绪,开启新的任务进程", tab.textTop.text.toString())
        // The server's clock also moves past the rest, 61 + 29 = 90 s or the 60 s cap plus the 30
        // s rest, so the server accepts the new start.
        now += 29_000
        start(tab)
    }

    @Test
    fun workInfoRefreshReinitialisesTheService() {
        val user = signUp("13800000026")
        var now = 1_000_000_000_000L
        server.settings.clock = { now }
        val tab = openTab(launchMain(user))
        start(tab)
        val oldLoop = tab.mService.workDisposable!!
        now += 100_000
        // A refresh 100 s later disposes the running loop, clears the marker and sets workedTime
        // from the server's 100 s before a new loop begins.
        tab.mPresenter.getWorkInfo(user.phone)
        idleUntil("the refresh") { oldLoop.isDisposed }
        assertTrue(tab.aMap.mapScreenMarkers.isEmpty())
        assertEquals(100L, tab.mService.workedTime)
        tickUntil("the new loop's STEP0", false) { tab.aMap.mapScreenMarkers.isNotEmpty() }
        assertEquals(101L, tab.mService.workedTime)

        // a success that carries no work info is shown as an error
        server.stop()
        // A bare server on BASE_URL's port answers every path with success but no data field.
        val blank = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URL(BASE_URL).port), 0)
        blank.createContext("/") { ex ->
            val body = """{"success":true,"message":"成功"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        blank.start()
        try {
            tab.mPresenter.getWorkInfo(user.phone)
            idleUntil("the error") { ShadowToast.getTextOfLatestToast() == "没有数据" }
        } finally {
            // Stopped in finally, so the port is freed even if the wait times out.
            blank.stop(0)
        }
    }
}
