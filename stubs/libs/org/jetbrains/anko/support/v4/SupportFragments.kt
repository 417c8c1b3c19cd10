// Stand-in for the Anko library's support Fragment helpers (toast, alert, startActivity,
// startActivityForResult): each hands on to the fragment's activity or the fragment itself.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.putPairs
import org.jetbrains.anko.alert as contextAlert
import org.jetbrains.anko.toast as contextToast

fun Fragment.toast(message: CharSequence): Toast = activity!!.contextToast(message)

fun Fragment.alert(message: CharSequence, title: CharSequence? = null, init: AlertBuilder.() -> Unit): AlertBuilder =
        activity!!.contextAlert(message, title, init)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(Intent(activity, T::class.java).putPairs(params))

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(Intent(activity, T::class.java).putPairs(params), requestCode)
