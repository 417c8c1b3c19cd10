package com.cloud.holdon

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.cloud.holdon.activity.BindWechatActivity
import com.cloud.holdon.activity.TransactionTakeOutActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class BindWechatTest : HomeJobTest() {

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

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
        openLink(decode((image.drawable as BitmapDrawable).bitmap))
        click(withdraw)
        assertEquals(TransactionTakeOutActivity::class.java.name, startedFrom(main).component!!.className)
    }
}
