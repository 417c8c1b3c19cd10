/*
 * Gives fragments the same loading dialog as BaseActivity: non-cancelable, with a transparent
 * background and fixed tip text. It is built lazily and dismissed in onDestroy.
 */
package com.cloud.holdon.base

import android.app.Dialog
import android.support.v7.widget.AppCompatTextView
import com.cloud.holdon.R
import com.trello.rxlifecycle2.components.support.RxFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment : RxFragment(),AnkoLogger {
    protected val progressDialog: Dialog by lazy {
        // Built with the fragment's context, so first access must happen while the fragment is
        // attached.
        Dialog(context, R.style.LoadingDialogStyle).apply {
            setContentView(R.layout.dialog_loading_layout)
            setCancelable(false)
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
            findViewById<AppCompatTextView>(R.id.tipTextView).text = "努力加载中..."
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog.dismiss()
    }
}
