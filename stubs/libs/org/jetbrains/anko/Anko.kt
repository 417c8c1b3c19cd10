// Stand-in for the Anko library's helpers (toast, alert, startActivity/startService with extras,
// AnkoLogger, textColor, backgroundDrawable): only what this app calls, on plain Android APIs.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable

fun Context.toast(message: CharSequence): Toast {
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/** Collects an alert's title, message and buttons; show() builds and shows the dialog. */
class AlertBuilder(val ctx: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null
    private var positive: Pair<CharSequence, (DialogInterface) -> Unit>? = null
    private var negative: Pair<CharSequence, (DialogInterface) -> Unit>? = null

    fun positiveButton(text: CharSequence, onClicked: (dialog: DialogInterface) -> Unit) {
        positive = text to onClicked
    }

    fun positiveButton(@StringRes textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
            positiveButton(ctx.getString(textResource), onClicked)

    fun negativeButton(text: CharSequence, onClicked: (dialog: DialogInterface) -> Unit) {
        negative = text to onClicked
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
        positive?.let { (text, onClicked) -> builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) } }
        negative?.let { (text, onClicked) -> builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) } }
        return builder.show()
    }
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: AlertBuilder.() -> Unit): AlertBuilder {
    val builder = AlertBuilder(this)
    builder.message = message
    builder.title = title
    builder.init()
    return builder
}

/** Puts each pair into the intent as an extra; a value Android cannot carry is refused. */
@PublishedApi
internal fun Intent.putPairs(params: Array<out Pair<String, Any?>>): Intent {
    // Anko also accepts Parcelable, Bundle and non-String CharSequence values and throws its
    // AnkoException for the rest; this stub throws IllegalArgumentException for any value that is
    // none of the listed types and not Serializable.
    for ((key, value) in params) {
        when (value) {
            null -> putExtra(key, null as Serializable?)
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key of type ${value.javaClass.name} is not supported")
        }
    }
    return this
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(Intent(this, T::class.java).putPairs(params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(Intent(this, T::class.java).putPairs(params), requestCode)

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
        startService(Intent(this, T::class.java).putPairs(params))

/** Gives a class a log tag (its simple name, cut to the 23 characters Android allows). */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message.toString())
}

inline fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message().toString())
}

/**
 * Reading this property gives currentTextColor here, whereas Anko's getter throws, as its property
 * is meant only for setting.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }
