/*
 * Clamps an EditText's integer input to MIN_MARK..MAX_MARK. It attaches a TextWatcher that
 * replaces any out-of-range value with the nearest bound, and -1 for either bound turns clamping
 * off. onTextChanged and afterTextChanged both clamp, and each setText fires the watcher again
 * with a value that is already in range.
 */
package com.cloud.holdon.function

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.setRegion(MIN_MARK:Int,MAX_MARK:Int) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            var s = s
            // This path runs only when the edit starts at index 2 or later, so shorter entries are
            // clamped by afterTextChanged alone.
            if (start > 1 && MIN_MARK != -1 && MAX_MARK != -1) {
                val inputVal = Integer.parseInt(s.toString())

                if (inputVal > MAX_MARK) {
                    s = MAX_MARK.toString()
                    this@setRegion.setText(s)
                } else if (inputVal < MIN_MARK) {
                    s = MIN_MARK.toString()
                    this@setRegion.setText(s)
                }
                // Runs even without a rewrite, which keeps the cursor at the end of the text.
                this@setRegion.setSelection(s.length)
            }
        }

        override fun afterTextChanged(editable: Editable) {

            // Empty text is skipped so that clearing the field leaves it blank instead of parsing
            // an empty string.
            if (editable.length != 0) {
                if (MIN_MARK != -1 && MAX_MARK != -1) {
                    val markVal = Integer.parseInt(editable.toString())

                    if (markVal > MAX_MARK) {
                        this@setRegion.setText(MAX_MARK.toString())
                        this@setRegion.setSelection(MAX_MARK.toString().length)
                    }
                    if (markVal < MIN_MARK) {
                        this@setRegion.setText(MIN_MARK.toString())
                        this@setRegion.setSelection(MIN_MARK.toString().length)
                    }
                }
            }
        }
    })
}
