/*
 * Shows a code string in a dialog with no title and a transparent background, with buttons to copy
 * the code to the clipboard or to close. newInstance puts the code in the argument bundle.
 * onCreate reads it into the code field. onCreateView then inflates the layout, binds the three
 * views, fills the text view once and wires both click handlers. The code must be set before
 * onCreateView runs, because the text view is not refreshed afterwards.
 */
package com.cloud.holdon.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.cloud.holdon.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class ShareDialogFragment : DialogFragment(), AnkoLogger {
    lateinit var copyButton: AppCompatTextView
    lateinit var closeButton: AppCompatImageView
    lateinit var codeText: AppCompatTextView


    var code: String = ""

    companion object {
        private const val ARG_CODE = "param2"


        /**
         * Keeping the code in arguments rather than only in a field lets it come back when the
         * system recreates the fragment.
         */
        fun newInstance(code: String) =
                ShareDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_CODE, code)
                    }
                }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, code stays empty and the dialog shows blank text.
        arguments?.let {
            code = it.getString(ARG_CODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog's content is set, so this runs
        // before inflation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater!!.inflate(R.layout.share_dialog, container)
        copyButton = view.findViewById(R.id.copyButton)
        closeButton = view.findViewById(R.id.closeButton)
        codeText = view.findViewById(R.id.codeText)
        codeText.text = code
        copyButton.onClick {
            val cm: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // This copies the code field as it is at click time, not the text shown in codeText.
            cm.text = code
            activity.toast("复制成功")
            // The toast goes through the activity, so it stays visible after the dialog is
            // dismissed.
            dismiss()
        }
        closeButton.onClick {
            dismiss()
        }

        return view
    }
}
