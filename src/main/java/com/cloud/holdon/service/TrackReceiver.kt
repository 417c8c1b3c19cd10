package com.cloud.holdon.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager

/**
 * Holds the wake lock while the screen is off, so the work loop goes on, and releases it when the
 * screen is back.
 */
class TrackReceiver(private val wakeLock: PowerManager.WakeLock?) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> if (wakeLock != null && !wakeLock.isHeld) wakeLock.acquire()
            Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT ->
                if (wakeLock != null && wakeLock.isHeld) wakeLock.release()
        }
    }
}
