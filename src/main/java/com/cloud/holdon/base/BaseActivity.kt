/*
 * Base class for the app's activities: it offers a loading dialog and an optional toolbar and
 * title view, all created lazily on first access, which subclasses set up through initToolBar.
 * Lifecycle hooks call setTopActivity on resume and setIsAppRunningFront(true) on resume and
 * (false) on pause. On resume, a pending text stored in Paper's default book under "message" is
 * shown in a MessageDialogFragment.
 */
package com.cloud.holdon.base

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.cloud.holdon.R
import com.cloud.holdon.fragment.MessageDialogFragment
import com.cloud.holdon.setIsAppRunningFront
import com.cloud.holdon.setTopActivity
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.message.PushAgent
import io.paperdb.Paper
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : RxAppCompatActivity(), AnkoLogger {

    /**
     * Built on first use from the loading layout with a transparent window. Because it is not
     * cancelable, back cannot close it, so callers must dismiss it themselves.
     */
    protected val progressDialog: Dialog by lazy {
        Dialog(this, R.style.LoadingDialogStyle).apply {
            setContentView(R.layout.dialog_loading_layout)
            setCancelable(false)
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
            findViewById<AppCompatTextView>(R.id.tipTextView).text = "努力加载中..."
        }
    }

    /**
     * Null when the layout has no view with id toolBar. Lazy caches the first result, even null,
     * so this must not be read before setContentView.
     */
    protected val toolbar: Toolbar? by lazy {
        findViewById<Toolbar>(R.id.toolBar)
    }

    protected val toolBarTitle: TextView? by lazy {
        findViewById<TextView>(R.id.title)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Umeng push call made on each activity creation.
        PushAgent.getInstance(this).onAppStart()
    }

    /**
     * Does nothing when there is no toolbar. It blanks the built-in title so the separate title
     * view holds the text. With backFlag false, no arrow or back listener is set.
     */
    protected fun initToolBar(title: String, backFlag: Boolean = true) {
        if (toolbar != null) {
            toolbar!!.title = ""
            if (backFlag)
                toolbar!!.setNavigationIcon(R.drawable.back_arrow)
            setSupportActionBar(toolbar)
            // The back listener is attached after setSupportActionBar so it is the one left in
            // place.
            if (backFlag)
                toolbar!!.setNavigationOnClickListener { onBackPressed() }
            if (toolBarTitle != null) {
                toolBarTitle!!.text = title
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setTopActivity(this)
        // A stored pending message is shown once, then removed
        if (Paper.book().read<String>("message") != null) {
            val message = Paper.book().read<String>("message")
            showNotifyCationDialog(message)
            Paper.book().delete("message")
        }
        // Paired with the false in onPause, this flag is true only between onResume and onPause of
        // an activity built on this base.
        setIsAppRunningFront(true)
    }

    override fun onPause() {
        super.onPause()
        setIsAppRunningFront(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the loading dialog so it does not outlive the activity's window.
        progressDialog.dismiss()
    }

    private fun showNotifyCationDialog(content: String) {
        val fragment = MessageDialogFragment.newInstance(content)
        // The tag messageFragment names this dialog in supportFragmentManager.
        fragment.show(supportFragmentManager, "messageFragment")
    }
}
