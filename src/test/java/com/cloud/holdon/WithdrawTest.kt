/*
 * Checks withdrawal from Home for an approved member who holds 100 yuan and has WeChat bound. One
 * test withdraws 60, checks the 2 yuan fee in the confirm dialog, then checks the server balance
 * and Home's label. The other checks the toast for an empty amount, the cutting of too large an
 * amount to the balance, and the refusal when amount plus fee is more than the balance.
 */
package com.cloud.holdon

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.TransactionTakeOutActivity
import com.cloud.holdon.http.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class WithdrawTest : HomeJobTest() {

    /** A member with 100 yuan, bound to WeChat, on the withdraw screen reached from Home. */
    private fun memberScreen(phone: String): Pair<MainActivity, TransactionTakeOutActivity> {
        val user = signUp(phone)
        // Money is counted in hundredths, so 10000 shows as 100.00 on the screen.
        earn(phone, 10000)
        bindWechat(phone)
        server.approveMember(phone)
        val main = launchMain(user)
        return main to withdrawScreen(main)
    }

    private fun submit(screen: TransactionTakeOutActivity, amount: String) {
        screen.findViewById<EditText>(R.id.mEditText).setText(amount)
        click(screen.findViewById(R.id.mButton))
    }

    @Test
    fun memberWithdrawsWithFeeAndHomeFollowsServer() {
        val (main, screen) = memberScreen("13800000051")
        assertEquals("100.00", screen.findViewById<TextView>(R.id.mTextMoney).text.toString())
        submit(screen, "60")
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("提现金额: 60 元\n(本次提现将收取手续费2元)", shadowOf(confirm).message)
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        idleUntil("withdrawn") { screen.isFinishing }
        returnResult(main, screen)
        val kept = ApiManager.createReq(HomeService::class.java).getHomeInfo("13800000051").blockingFirst().data!!.nowAllMoney
        // 10000, less 6000 withdrawn and the 200 fee, leaves 3800, which Home shows as 38.00.
        assertEquals(3800, kept)
        assertEquals("38.00", home(main).textMoney.text.toString())
    }

    @Test
    fun emptyAmountClampAndRefusalAreShown() {
        val (_, screen) = memberScreen("13800000052")
        submit(screen, "")
        assertEquals("请输入有效的提现金额", ShadowToast.getTextOfLatestToast())
        submit(screen, "500")
        // 500 is more than the balance, so the field is cut to 100 and the confirm dialog still
        // opens.
        assertEquals("100", screen.findViewById<EditText>(R.id.mEditText).text.toString())
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        // The refusal comes later, so the test idles until its toast appears; 100 plus the 2 fee
        // is more than the 100 held.
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast().startsWith("余额不足") }
        assertEquals("余额不足(含手续费2.00元)", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
