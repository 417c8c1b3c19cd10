package com.cloud.holdon.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.cloud.holdon.R

/**
 * Shows a pushed message with a button that closes it.
 */
class MessageDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_CONTENT = "content"

        fun newInstance(content: String) =
                MessageDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_CONTENT, content)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater!!.inflate(R.layout.dialog_message, container, false)
        view.findViewById<TextView>(R.id.messageText).text = arguments?.getString(ARG_CONTENT)
        view.findViewById<Button>(R.id.closeButton).setOnClickListener { dismiss() }
        return view
    }
}
