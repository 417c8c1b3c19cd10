package com.cloud.holdon

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.TransactionTakeOutActivity
import com.cloud.holdon.download.DownloadService
import com.cloud.holdon.event.WorkEvent
import com.cloud.holdon.event.WorkEventType
import com.cloud.holdon.fragment.HomeFragment
import com.cloud.holdon.function.FileUtils
import com.cloud.holdon.http.ApiManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The steps of the home jobs (5-12): money earned, WeChat bound, Home and the withdraw screen reached. */
abstract class HomeJobTest : JobTest() {

    /** Clicks [view] and runs what the click posts (dialog buttons answer through the main looper). */
    fun click(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Earns [money] cents for [phone] through the work API, as DaemonService does for one task. */
    fun earn(phone: String, money: Int) {
        val work = ApiManager.createReq(WorkService::class.java)
        work.startWork(phone).blockingFirst()
        work.updateWorkInfo(phone, money).blockingFirst()
        work.endWork(phone).blockingFirst()
    }

    /** Opens [link], as WeChat does when its user scans a bind QR code. */
    fun openLink(link: String) = OkHttpClient().newCall(Request.Builder().url(link).build()).execute().close()

    fun bindWechat(phone: String) =
        openLink(ApiManager.createReq(TransactionService::class.java).getBindWechatQrCode(phone).blockingFirst().data!!)

    /** The 首页 tab of [main] (screens started so far are dropped). */
    fun home(main: MainActivity): HomeFragment {
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        shadowOf(main).clearNextStartedActivities()
        return home
    }

    /** Home's withdraw button through to the withdraw screen (the account is bound to WeChat). */
    fun withdrawScreen(main: MainActivity): TransactionTakeOutActivity {
        click(home(main).outPriceButton)
        val screen = open(startedFrom(main), TransactionTakeOutActivity::class.java)
        idleUntil("withdraw figures") { screen.findViewById<TextView>(R.id.mTextMoney).text.isNotEmpty() }
        return screen
    }

    /** The finished withdraw screen's result handed back to Home, as Android does. */
    fun returnResult(main: MainActivity, screen: Activity) {
        assertTrue(screen.isFinishing)
        shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }
}

class HomeTest : HomeJobTest() {

    private val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /** The intent DownloadService was last started with. */
    private fun downloadStarted(): Intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        .first { it.component!!.className == DownloadService::class.java.name }

    /** The update dialog, once the version check (which runs beside the figures) has answered. */
    private fun updateDialog(): AlertDialog {
        idleUntil("update dialog") { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun inviteCode(phone: String) =
        ApiManager.createReq(TransactionService::class.java).getInviteFriendsUrl(phone).blockingFirst().data!!.code

    @Test
    fun figuresAsServerComputed() {
        val user = signUp("13800000011")
        signUp("13800000012", invitationCode = inviteCode(user.phone))
        signUp("13800000013", invitationCode = inviteCode("13800000012"))
        signUp("13800000014", invitationCode = inviteCode("13800000013"))
        server.settings.clock = { System.currentTimeMillis() - 86400000L }
        earn(user.phone, 500)
        server.settings.clock = { System.currentTimeMillis() }
        earn(user.phone, 1234)
        earn("13800000012", 100)
        earn("13800000013", 200)
        earn("13800000014", 300)
        server.approveMember(user.phone)
        val home = home(launchMain(user))
        assertEquals(listOf("17.34", "17.34", "5.00", "1.00", "2.00", "3.00"),
            listOf(home.textMoney, home.textAllMoney, home.yesterdayText, home.oneLevelText, home.secondLevelText,
                home.threeLevelText).map { it.text.toString() })
        assertEquals("已认证", home.identificationButton.text.toString())
        assertFalse(home.identificationButton.isClickable)
        assertNull(ShadowDialog.getLatestDialog())   // the app is current: no update dialog
    }

    @Test
    fun carouselShowsLatestWithdrawalsMasked() {
        for ((phone, cents) in listOf("13800000021" to 100, "13912345678" to 200)) {
            signUp(phone)
            earn(phone, 500)
            bindWechat(phone)
            ApiManager.createReq(TransactionService::class.java).transactionTakeOut(phone, cents).blockingFirst()
        }
        val carousel = home(launchMain(signUp("13800000022"))).carouselTextView
        idleUntil("carousel") { carousel.text.isNotEmpty() }
        assertEquals("139****5678 成功提现到微信 ¥2.00元", carousel.text.toString())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals("138****0021 成功提现到微信 ¥1.00元", carousel.text.toString())
    }

    @Test
    fun forcedUpdateDownloadsApkWithProgressRing() {
        server.settings.versionCode = 2
        server.settings.forced = true
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*perms)
        val home = home(launchMain(signUp("13800000031")))
        val dialog = updateDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(home.mDownloadDialog!!.isShowing)
        val intent = downloadStarted()
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        idleUntil("download done") { home.downLoadProgress!!.progress == 100 }
        val install = startedFrom(home.activity!!)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("placeholder apk files/holdon-1.1.apk", File(FileUtils.downloadDir, "apk_1.1.apk").readText())
    }

    @Test
    fun optionalUpdateHasCancelAndExplainsRefusedPermission() {
        server.settings.versionCode = 2
        val main = launchMain(signUp("13800000032"))
        val home = home(main)
        val dialog = updateDialog()
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        (main.fragmentManager.findFragmentByTag(RxPermissions.TAG) as RxPermissionsFragment)
            .onRequestPermissionsResult(RxPermissionsFragment.REQUEST_CODE, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(refused.findViewById<TextView>(android.R.id.message)!!.text.startsWith("拒绝读写权限"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        click(refused.getButton(DialogInterface.BUTTON_POSITIVE))
        assertNull(home.mDownloadDialog)
        assertTrue(downloadStarted().getStringExtra("url")!!.endsWith(".apk"))
    }

    @Test
    fun withdrawButtonOpensWithdrawScreenAndLowersBalance() {
        val user = signUp("13800000041")
        earn(user.phone, 150)
        bindWechat(user.phone)
        val main = launchMain(user)
        val screen = withdrawScreen(main)
        assertEquals(150, screen.intent.getIntExtra("money", 0))
        screen.findViewById<EditText>(R.id.mEditText).setText("1")
        click(screen.findViewById(R.id.mButton))
        idleUntil("withdrawn") { screen.isFinishing }
        returnResult(main, screen)
        assertEquals("0.50", home(main).textMoney.text.toString())
    }

    @Test
    fun rebuiltViewFollowsEachCreditOnce() {
        val main = launchMain(signUp("13800000043"))
        val home = home(main)
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idleUntil("home figures") { home.textMoney.text.isNotEmpty() }
        RxBus.get().post(WorkEvent(WorkEventType.STEP7, 0, 100))
        idleUntil("the credit") { home.textMoney.text.toString() != "0.00" }
        assertEquals("1.00", home.textMoney.text.toString())
    }

    @Test
    fun leavingBeforeTheUpdateCheckAnswersDropsIt() {
        val main = launchMain(signUp("13800000044"))
        val home = home(main)
        val crashes = crashes()
        server.settings.versionCode = 2
        home.mPresenter.checkVersion(1)
        main.supportFragmentManager.beginTransaction().remove(home).commitNow()   // as closing the main screen does
        idleAWhile()
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun underOneYuanWithdrawGivesNotice() {
        val user = signUp("13800000042")
        earn(user.phone, 99)
        home(launchMain(user)).outPriceButton.performClick()
        assertEquals("未满1元不可提现,快去挂机赚钱吧", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
