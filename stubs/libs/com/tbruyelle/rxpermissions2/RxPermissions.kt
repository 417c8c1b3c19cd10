// Stand-in for the RxPermissions library: request(...) emits once, true only when every permission
// is granted; permissions not yet granted are asked for through a headless fragment.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RxPermissions(private val activity: Activity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missing.isEmpty() -> {
                emitter.onNext(true)
                emitter.onComplete()
            }
            // Before Android 6 permissions are fixed at install, so there is nobody to ask.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                emitter.onNext(false)
                emitter.onComplete()
            }
            else -> fragment().ask(missing.toTypedArray(), emitter)
        }
    }

    private fun fragment(): RxPermissionsFragment {
        val manager = activity.fragmentManager
        val found = manager.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (found != null) return found
        val fragment = RxPermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        manager.executePendingTransactions()
        return fragment
    }

    companion object {
        /** Tag of the headless fragment in the activity's (framework) fragment manager. */
        const val TAG = "RxPermissions"
    }
}

/**
 * Headless fragment that asks Android for permissions and hands each answer to the waiting
 * requests. All requests share [REQUEST_CODE]; an answer settles every request waiting then.
 */
class RxPermissionsFragment : Fragment() {
    private val waiting = mutableListOf<Pair<Array<String>, ObservableEmitter<Boolean>>>()

    fun ask(permissions: Array<String>, emitter: ObservableEmitter<Boolean>) {
        waiting.add(permissions to emitter)
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val answered = permissions.indices.associate { permissions[it] to grantResults.getOrNull(it) }
        val settled = waiting.toList()
        waiting.clear()
        for ((asked, emitter) in settled) {
            val granted = asked.all {
                answered[it] == PackageManager.PERMISSION_GRANTED ||
                        activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
            }
            emitter.onNext(granted)
            emitter.onComplete()
        }
    }

    companion object {
        const val REQUEST_CODE = 4242
    }
}
