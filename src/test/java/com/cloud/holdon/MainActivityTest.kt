/*
 * Exercises MainActivity after launchMain: tab switching with titles and fragment visibility, the
 * TrackReceiver and its wake lock, logout, and changing the password from the mine tab. tab
 * selects a bottom-navigation item and returns the title text. visible needs exactly one fragment
 * of the given type. Each test first checks or takes off the battery-optimisation request that
 * MainActivity starts, so that later startedFrom calls return the next screen.
 */
package com.cloud.holdon

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.support.design.widget.BottomNavigationView
import android.widget.EditText
import android.widget.TextView
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.SplashActivity
import com.cloud.holdon.activity.login.ChangePasswordActivity
import com.cloud.holdon.activity.login.LoginActivity
import com.cloud.holdon.fragment.HomeFragment
import com.cloud.holdon.fragment.MineFragment
import com.cloud.holdon.fragment.OperationFragment
import com.cloud.holdon.function.toMd5
import com.cloud.holdon.http.ApiManager
import com.cloud.holdon.service.TrackReceiver
import io.paperdb.Paper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast

class MainActivityTest : JobTest() {

    private fun MainActivity.tab(id: Int): String {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
        idleUntil("tab") { true }
        return findViewById<TextView>(R.id.title).text.toString()
    }

    /**
     * single() throws when no fragment, or more than one, has the type, so each check also proves
     * there is a single instance.
     */
    private fun MainActivity.visible(type: Class<*>) =
            supportFragmentManager.fragments.single { type.isInstance(it) }.isVisible

    /**
     * Counts only the registered receivers that are TrackReceiver instances.
     */
    private fun trackReceivers() =
            shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.count { it.broadcastReceiver is TrackReceiver }

    @Test
    fun tabsServiceReceiverAndBatteryRequest() {
        val main = launchMain(signUp("13800000031"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)
        // The bound service must hold the same work info that the app stored.
        assertEquals(App.workInfo, main.mService.workInfo)
        assertEquals("首页", main.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(main.visible(HomeFragment::class.java))

        assertEquals("运行", main.tab(R.id.navigation_dashboard))
        assertTrue(main.visible(OperationFragment::class.java))
        assertFalse(main.visible(HomeFragment::class.java))
        assertEquals("我的", main.tab(R.id.navigation_notifications))
        assertTrue(main.visible(MineFragment::class.java))
        assertFalse(main.visible(OperationFragment::class.java))
        assertEquals("首页", main.tab(R.id.navigation_home))
        assertTrue(main.visible(HomeFragment::class.java))

        // One receiver for the app, holding the wake lock only while the screen is off.
        build(MainActivity::class.java, main.intent)
        assertEquals(1, trackReceivers())
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Before any wake lock exists the latest one is null, hence the safe call.
        idleUntil("wake lock") { ShadowPowerManager.getLatestWakeLock()?.isHeld == true }
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // A user-present broadcast, which follows unlocking, must release the lock taken when the
        // screen went off.
        idleUntil("released") { !ShadowPowerManager.getLatestWakeLock().isHeld }
    }

    @Test
    fun logoutStopsWorkForgetsUserAndNextLaunchLogsIn() {
        val user = signUp("13800000032")
        // Work is started through the API before launch, so the service reports isWork and logout
        // has a run to stop.
        ApiManager.createReq(WorkService::class.java).startWork(user.phone).blockingFirst()
        val main = launchMain(user)
        startedFrom(main)   // the battery-optimisation request
        assertTrue(main.mService.isWork)

        main.tab(R.id.navigation_notifications)
        main.findViewById<TextView>(R.id.logoutText).performClick()
        assertEquals(LoginActivity::class.java.name, startedFrom(main).component!!.className)
        assertTrue(main.isFinishing)
        assertNull(Paper.book().read<Any>("userInfo"))
        // Logout stores isWorking as false rather than removing the key.
        assertFalse(Paper.book().read<Boolean>("isWorking"))
        // The server ends the run asynchronously, so the check repeats until is_have is no longer
        // 4.
        idleUntil("run ended on the server") {
            ApiManager.createReq(WorkService::class.java).getWorkInfoOnStart(user.phone).blockingFirst().data!!.is_have != 4
        }

        // With userInfo cleared, a fresh launch must lead to login again.
        val splash = build(SplashActivity::class.java).get()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(LoginActivity::class.java.name, startedFrom(splash).component!!.className)
    }

    @Test
    fun changePasswordChecksInOrderRefusesWrongCurrentAndUpdatesRemembered() {
        val user = signUp("13800000033", "abc123")
        // A remembered password is preset so its update to def456 can be seen after the change.
        Paper.book().write("rememberPassword", "abc123")
        val main = launchMain(user)
        startedFrom(main)
        main.tab(R.id.navigation_notifications)
        main.findViewById<View>(R.id.changePwdLayout).performClick()
        val screen = open(startedFrom(main), ChangePasswordActivity::class.java)
        fun change(current: String, new: String, repeat: String) {
            screen.findViewById<EditText>(R.id.editPassword).setText(current)
            screen.findViewById<EditText>(R.id.editPassword1).setText(new)
            screen.findViewById<EditText>(R.id.editPassword2).setText(repeat)
            screen.findViewById<View>(R.id.changeButton).performClick()
        }
        // "abc" has 3 characters, below the 6-16 range, so the current-password length check fails
        // first.
        change("abc", "def456", "def456")
        assertEquals("请输入6-16位当前密码", ShadowToast.getTextOfLatestToast())
        change("abc123", "def", "def")
        assertEquals("请输入6-16位新密码", ShadowToast.getTextOfLatestToast())
        // def456 and def457 have valid lengths but differ, so the match check fails.
        change("abc123", "def456", "def457")
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        // A new password equal to the current one is refused on the device, before any request is
        // made.
        change("abc123", "abc123", "abc123")
        assertEquals("要修改的密码不能与当前密码一样o(╯□╰)o", ShadowToast.getTextOfLatestToast())
        // abc999 passes every local check, so this refusal comes from the server and the screen
        // stays open.
        change("abc999", "def456", "def456")
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(screen.isFinishing)

        change("abc123", "def456", "def456")
        idleUntil("changed") { screen.isFinishing }
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast())
        assertEquals("def456", Paper.book().read<String>("rememberPassword"))
        val login = ApiManager.createReq(LoginService::class.java)
        // The server must accept only the new password; the old one now fails.
        assertTrue(login.userLogin(user.phone, "def456".toMd5()).blockingFirst().success)
        assertFalse(login.userLogin(user.phone, "abc123".toMd5()).blockingFirst().success)
    }
}
