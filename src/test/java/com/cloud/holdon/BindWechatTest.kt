package com.cloud.holdon

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.cloud.holdon.activity.BindWechatActivity
import com.cloud.holdon.activity.TransactionTakeOutActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class BindWechatTest : HomeJobTest() {

    @Test
    fun bindQrCodeLinkBindsAndWithdrawThenOpens() {
        val user = signUp("13800000081")
        earn(user.phone, 150)
        val main = launchMain(user)
        val withdraw = home(main).outPriceButton
        click(withdraw)
        idleUntil("bind prompt") { ShadowAlertDialog.getLatestAlertDialog() != null }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        val screen = open(startedFrom(main), BindWechatActivity::class.java)
        val image = screen.findViewById<ImageView>(R.id.imageView)
        idleUntil("bind QR code") { image.drawable != null }
        openLink(decodeQr((image.drawable as BitmapDrawable).bitmap))
        click(withdraw)
        assertEquals(TransactionTakeOutActivity::class.java.name, startedFrom(main).component!!.className)
    }
}
