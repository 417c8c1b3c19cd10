package com.cloud.holdon

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.cloud.holdon.activity.AttestationActivity
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class AttestationTest : HomeJobTest() {

    /**
     * The app reads the real clock (System.currentTimeMillis, which Robolectric does not drive), so
     * only the branch of the hour the test runs in is checked; outside 6:00-23:00 the screen is then
     * built as the button would build it.
     */
    @Test
    fun attestationShowsPayeeCopiesCardAndSendsNotice() {
        val user = signUp("13800000061")
        val main = launchMain(user)
        click(home(main).identificationButton)
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val screen = if (hour in 6..22) {
            open(startedFrom(main), AttestationActivity::class.java)
        } else {
            assertEquals("认证时间为 6:00 - 23:00", ShadowToast.getTextOfLatestToast())
            Robolectric.buildActivity(AttestationActivity::class.java).setup().get()
        }
        val card = screen.findViewById<TextView>(R.id.card_text)
        idleUntil("pay code") { card.text.isNotEmpty() }
        assertEquals("30.00", screen.findViewById<TextView>(R.id.money_text).text.toString())
        assertEquals("姓名　　李明", screen.findViewById<TextView>(R.id.textName).text.toString())
        assertEquals("卡号　　6217000012345678901", card.text.toString())
        click(screen.findViewById(R.id.copyButton))
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("6217000012345678901", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click(screen.findViewById(R.id.configButton))
        idleUntil("notice") { server.noticesOf(user.phone) == 1 && ShadowToast.getTextOfLatestToast().startsWith("认证申请") }
        assertEquals("认证申请已提交,暂未查到您的押金付款,到账后客服会为您认证", ShadowToast.getTextOfLatestToast())
    }
}
