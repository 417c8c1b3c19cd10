package com.cloud.holdon

import android.app.Activity
import android.app.Application
import android.support.v4.app.FragmentActivity
import com.cloud.holdon.entity.SecondMoney
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.fragment.MessageDialogFragment
import com.umeng.message.PushAgent
import io.paperdb.Paper
import java.lang.ref.WeakReference

/**
 * The API's address: the stand-in server on this machine.
 */
const val BASE_URL = "http://localhost:8088/"

private var topActivity: WeakReference<Activity>? = null
private var isAppRunningFront = false

/**
 * BaseActivity.onResume sets the screen in front, onPause clears the flag.
 */
fun setTopActivity(activity: Activity) {
    topActivity = WeakReference(activity)
}

fun setIsAppRunningFront(front: Boolean) {
    isAppRunningFront = front
}

class App : Application() {

    companion object {
        lateinit var userInfo: UserInfo
        lateinit var secondMoney: SecondMoney
        lateinit var workInfo: WorkInfo
        var isRegisterReceiver = false
    }

    override fun onCreate() {
        super.onCreate()
        Paper.init(this)
        // A pushed message shows at once on the screen in front; otherwise it is kept for the
        // next screen's onResume.
        PushAgent.getInstance(this).setMessageHandler { text ->
            val activity = topActivity?.get()
            if (isAppRunningFront && activity is FragmentActivity) {
                MessageDialogFragment.newInstance(text).show(activity.supportFragmentManager, "messageFragment")
            } else {
                Paper.book().write("message", text)
            }
        }
    }
}
