package com.cloud.holdon

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.SplashActivity
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.fragment.HomeFragment
import com.cloud.holdon.function.toMd5
import com.cloud.holdon.http.ApiManager
import com.cloud.holdon.server.StubServer
import com.cloud.holdon.service.DaemonService
import io.paperdb.Paper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A job test: a fresh stand-in server on BASE_URL's port, RxJava's computation scheduler replaced by
 * [clock] (intervals step only when a test advances it), and the steps a user takes to reach a screen.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    lateinit var server: StubServer
    lateinit var clock: TestScheduler
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = StubServer(URL(BASE_URL).port)
        server.settings.versionCode = 1   // the app is current unless a test publishes a release
        server.start()
        clock = testClock()
        // Each test is a new install in a new process (Paper keeps its first book across tests).
        App.isRegisterReceiver = false
        Paper.book().destroy()
    }

    @After
    fun stopServer() {
        // Screens left open end as Android would end them (unbinding, unregistering, disposing).
        screens.reversed().forEach {
            runCatching { it.pause() }
            runCatching { it.stop() }
            runCatching { it.destroy() }
        }
        server.stop()
        RxJavaPlugins.reset()
    }

    /** Registers [phone] through the API as the register screen does and returns the login's user. */
    fun signUp(phone: String, password: String = "abc123", invitationCode: String = "none"): UserInfo {
        val login = ApiManager.createReq(LoginService::class.java)
        login.getAuthCode(phone).blockingFirst()
        login.userRegister(phone, password.toMd5(), invitationCode, server.authCodeOf(phone)!!).blockingFirst()
        return login.userLogin(phone, password.toMd5()).blockingFirst().data!!
    }

    /** Waits until [from] starts a screen and returns its intent. */
    fun startedFrom(from: Activity): Intent {
        var next: Intent? = null
        idleUntil("a screen started from ${from.javaClass.simpleName}") {
            next = shadowOf(from).nextStartedActivity
            next != null
        }
        return next!!
    }

    /** Builds and resumes the screen [intent] names, as Android would. */
    fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return build(type, intent).get()
    }

    /** Builds and resumes a screen; it is destroyed after the test. */
    fun <T : Activity> build(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent).setup()
        screens.add(controller)
        return controller
    }

    /** Android's side of bindService: DaemonService created and bound with the intent MainActivity sends. */
    fun bindDaemon(workInfo: WorkInfo): DaemonService {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, DaemonService::class.java).putExtra("workInfo", workInfo)
        val service = Robolectric.buildService(DaemonService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DaemonService::class.java), service.onBind(intent))
        return service
    }

    /** The launcher with a stored account: SplashActivity fetches rates and work info, then MainActivity. */
    fun launchMain(user: UserInfo): MainActivity {
        Paper.book().write("userInfo", user)
        val splash = build(SplashActivity::class.java).get()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        val intent = startedFrom(splash)
        bindDaemon(intent.getSerializableExtra("workInfo") as WorkInfo)
        val main = open(intent, MainActivity::class.java)
        idleUntil("the service bound") { runCatching { main.mService }.isSuccess }
        // Home's figures arrive last; their answer writes userInfo, so later steps wait for them.
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        idleUntil("home figures") { home.textMoney.text.isNotEmpty() }
        return main
    }
}
