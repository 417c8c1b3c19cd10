/*
 * Checks how a pushed message reaches the user. Delivered while the main screen is resumed, it
 * shows at once in the dialog tagged messageFragment; delivered while the screen is paused, it is
 * held and shown on the next resume. closeMessage waits for that dialog, reads its text and closes
 * it. Once the held message has been shown, a further pause and resume shows nothing, and Paper
 * holds nothing under the message key.
 */
package com.cloud.holdon

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.umeng.message.PushAgent
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PushMessageTest : JobTest() {

    /** The text of the message dialog on [screen]; closes it. */
    private fun closeMessage(screen: FragmentActivity): String {
        var dialog: DialogFragment? = null
        idleUntil("message dialog") {
            // The dialog is looked up by tag each pass; its view exists only once the fragment has
            // been created, which takes an idle of the looper.
            dialog = screen.supportFragmentManager.findFragmentByTag("messageFragment") as DialogFragment?
            dialog?.view != null
        }
        val text = dialog!!.view!!.findViewById<TextView>(R.id.messageText).text.toString()
        dialog!!.view!!.findViewById<View>(R.id.closeButton).performClick()
        idleUntil("message closed") { screen.supportFragmentManager.findFragmentByTag("messageFragment") == null }
        return text
    }

    @Test
    fun messageShowsAtOnceInFrontElseOnceOnResume() {
        val main = launchMain(signUp("13800000501"))
        val push = PushAgent.getInstance(main)
        push.deliver("今日收益已到账")
        assertEquals("今日收益已到账", closeMessage(main))

        val system = InstrumentationRegistry.getInstrumentation()
        system.callActivityOnPause(main)
        push.deliver("系统维护通知")
        shadowOf(Looper.getMainLooper()).idle()
        // While paused nothing is shown, even after the looper has run.
        assertNull(main.supportFragmentManager.findFragmentByTag("messageFragment"))
        system.callActivityOnResume(main)
        assertEquals("系统维护通知", closeMessage(main))
        system.callActivityOnPause(main)
        // A second pause and resume must not show the same message again.
        system.callActivityOnResume(main)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("messageFragment"))
        assertNull(Paper.book().read<String>("message"))
    }
}
