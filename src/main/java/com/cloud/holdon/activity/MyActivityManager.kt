/*
 * Keeps a process-wide list of live activities: each adds itself in onCreate and removes itself in
 * onDestroy, and finishAll calls finish on every listed activity.
 */
package com.cloud.holdon.activity

import android.app.Activity

import java.util.ArrayList

object MyActivityManager {

    var activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity))
            activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        try {
           activities.forEach {
                it.finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
