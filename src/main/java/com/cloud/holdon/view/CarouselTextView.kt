package com.cloud.holdon.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Shows the lines of setData one after another, in turn, a few seconds each.
 */
class CarouselTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var lines: List<String> = emptyList()
    private var index = 0

    // Posted on the view, so it pauses while the view is detached and goes on when it is back.
    private val next = object : Runnable {
        override fun run() {
            if (lines.isEmpty()) return
            text = lines[index % lines.size]
            index++
            postDelayed(this, INTERVAL)
        }
    }

    fun setData(lines: List<String>) {
        this.lines = lines.toList()
        index = 0
        removeCallbacks(next)
        next.run()
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
