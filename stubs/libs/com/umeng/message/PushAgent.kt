// Stand-in for the Umeng push library's agent (no push service can be had here): a message
// reaches the app's handler only when it is handed to deliver().
package com.umeng.message

import android.content.Context
import android.os.Handler
import android.os.Looper

class PushAgent private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var handler: ((String) -> Unit)? = null

    /** Nothing to start: there is no push service to report the launch to. */
    fun onAppStart() {
    }

    fun setMessageHandler(handler: (String) -> Unit) {
        this.handler = handler
    }

    /** Hands a message to the registered handler on the main thread (now when called on it). */
    fun deliver(text: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) handler?.invoke(text)
        else mainHandler.post { handler?.invoke(text) }
    }

    companion object {
        private val instance by lazy { PushAgent() }

        @JvmStatic
        fun getInstance(context: Context): PushAgent = instance
    }
}
