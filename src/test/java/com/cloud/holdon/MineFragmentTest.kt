/*
 * Drives the profile tab of the main screen under Robolectric against the test server, checking
 * what it shows and which screens its rows start. The top-level helpers select the tab through the
 * bottom navigation, then poll the main looper with idleUntil until the profile name, a laid-out
 * list item or a shared text is present, because presenter answers arrive from other threads. Each
 * test signs up its own phone numbers, so any friends or balance it reads come only from its own
 * calls. Several tests first check the battery-optimisation request that the main screen starts on
 * launch, ahead of the intents their clicks start.
 */
package com.cloud.holdon

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.cloud.holdon.activity.BindWechatActivity
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.login.ChangePasswordActivity
import com.cloud.holdon.activity.mine.InviteFriendsActivity
import com.cloud.holdon.activity.mine.WithdrawListActivity
import com.cloud.holdon.fragment.MineFragment
import com.cloud.holdon.http.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The 我的 tab of [main], selected as a user does, once its profile has arrived. */
fun mine(main: MainActivity): MineFragment {
    // Setting selectedItemId goes through the navigation's item listener just as a tap would, so
    // the tab is created by the activity's own switching code.
    main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notifications
    var mine: MineFragment? = null
    // The fragment may not be added yet and its name text stays empty until the profile request
    // answers, so both are checked again on every pass of the looper.
    idleUntil("mine profile") {
        mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().singleOrNull()
        mine?.view?.findViewById<AppCompatTextView>(R.id.nameText)?.text?.isNotEmpty() == true
    }
    // Not null here, because idleUntil only returns once the lambda saw a fragment with a name; on
    // a timeout it fails the test first.
    return mine!!
}

/** The view of [list]'s item at [position], once laid out. */
fun itemAt(list: RecyclerView, position: Int): View {
    // A RecyclerView binds its holders only during layout, which runs when the looper is idled;
    // before that the lookup returns null.
    idleUntil("item $position") { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Installs an app that takes text shares, as WeChat would, and returns the text [share] sends it through the chooser. */
fun JobTest.sharedText(from: Activity, share: () -> Unit): String {
    // A component under the chat app's package with an ACTION_SEND text/plain filter gives the
    // shadow package manager something to resolve a plain-text share to.
    val chat = ComponentName("com.tencent.mm", "ShareActivity")
    shadowOf(from.packageManager).addActivityIfNotPresent(chat)
    shadowOf(from.packageManager).addIntentFilterForActivity(chat, IntentFilter(Intent.ACTION_SEND, "text/plain"))
    share()
    val chooser = startedFrom(from)
    // The share goes through a chooser, so the text sits in the wrapped intent under EXTRA_INTENT,
    // not on the started intent itself.
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
}

class MineFragmentTest : JobTest() {

    /**
     * Asks the server directly for the invite code of the given phone; data!! fails the test if
     * the answer carries no data.
     */
    private fun inviteCode(phone: String) =
            ApiManager.createReq(TransactionService::class.java).getInviteFriendsUrl(phone).blockingFirst().data!!.code

    @Test
    fun profileShowsFriendsLevelAndProgress() {
        // The accounts form a chain: the user invites the friend, and the friend invites a third
        // account.
        val user = signUp("13800000101")
        val friend = signUp("13800000102", invitationCode = inviteCode(user.phone))
        signUp("13800000103", invitationCode = inviteCode(friend.phone))
        val view = mine(launchMain(user)).view!!
        assertEquals(user.phone, view.findViewById<AppCompatTextView>(R.id.nameText).text.toString())
        val grid = view.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("grid") { grid.childCount == 6 }
        val texts = (0 until 6).map { grid.getChildAt(it).findViewById<AppCompatTextView>(R.id.textItemName).text.toString() }
        // The chain above yields 1, 1 and 0 in the three count cells; the last three cells are
        // fixed link labels.
        assertEquals(listOf("1人", "1人", "0人", "视频介绍", "推广素材", "帮助中心"), texts)
        assertEquals(R.mipmap.level_img1, shadowOf(view.findViewById<AppCompatImageView>(R.id.levelImage).drawable).createdFromResId)
        val bar = view.findViewById<ProgressBar>(R.id.progressBar)
        // With one friend the bar stands at 1 of 3, and the dialog below asks for 2 more friends
        // to reach level 2, the 3 − 1 still missing.
        assertEquals(1, bar.progress)
        assertEquals(3, bar.max)
        view.findViewById<AppCompatImageView>(R.id.levelRightImage).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("点击上方,邀请2位好友,即可升级至2级", shadowOf(dialog).message.toString())
    }

    @Test
    fun leavingBeforeTheProfileArrivesDropsIt() {
        val main = launchMain(signUp("13800000104"))
        val crashes = crashes()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notifications
        val fragments = main.supportFragmentManager
        // Commits the pending tab switch, so the fragment is attached and its profile request has
        // gone out before the fragment is removed.
        fragments.executePendingTransactions()
        // Closing the main screen destroys the tab as this does, before the profile's answer is handled.
        fragments.beginTransaction().remove(fragments.fragments.filterIsInstance<MineFragment>().single()).commitNow()
        // Nothing is awaited here: the looper runs for about a second, so a late answer, if
        // delivered, reaches the already removed fragment.
        idleAWhile()
        // Any error RxJava could not deliver after the removal would have been recorded by
        // crashes(); on a device each one is a crash.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun applyMoneyOutShowsServerMessage() {
        val user = signUp("13800000111")
        val apply = mine(launchMain(user)).view!!.findViewById<View>(R.id.myOutMoneyLayout)
        apply.performClick()
        // A new account has no balance, so the first apply is refused with a toast.
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() == "余额为0,无法申请提现" }
        val work = ApiManager.createReq(WorkService::class.java)
        work.startWork(user.phone).blockingFirst()
        // Setting 1234 makes the next apply report 12.34, so the amount is counted in hundredths.
        work.updateWorkInfo(user.phone, 1234).blockingFirst()
        apply.performClick()
        idleUntil("message") { ShadowToast.getTextOfLatestToast() == "已申请提现全部余额12.34元,请等待审核" }
    }

    @Test
    fun linksOpenTheirScreens() {
        val main = launchMain(signUp("13800000121"))
        val view = mine(main).view!!
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)
        // Each pair maps a clickable row to the screen it must start; the rows are clicked in map
        // order, and each started intent is checked before the next click.
        mapOf(R.id.changePwdLayout to ChangePasswordActivity::class.java, R.id.myOutMoneyListLayout to WithdrawListActivity::class.java,
                R.id.inviteFriendLayout to InviteFriendsActivity::class.java, R.id.bindWechatLayout to BindWechatActivity::class.java)
                .forEach { (id, screen) ->
                    view.findViewById<View>(id).performClick()
                    open(startedFrom(main), screen)
                }
    }

    @Test
    fun shareUrlGoesToShareBoard() {
        val user = signUp("13800000131")
        val main = launchMain(user)
        val mine = mine(main)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)
        // Calls the presenter directly instead of through a view, then waits for the share board
        // dialog that its answer opens.
        mine.mPresenter.getShareUrl(user.phone)
        idleUntil("share board") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val board = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("微信", "微信朋友圈", "微信收藏"), shadowOf(board).items.map { it.toString() })
        val text = sharedText(main) { shadowOf(board).clickOnItem(0) }
        // The shared text must end in the register link that carries this user's invite code as
        // the server reports it; the text itself is the failure message.
        assertTrue(text, text.endsWith("/register?invitationCode=" + inviteCode(user.phone)))
    }
}
