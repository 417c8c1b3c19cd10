package com.cloud.holdon.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.cloud.holdon.R

/**
 * Draws lines between the cells of a grid: right of every cell but the last column, below every
 * cell but the last row.
 */
class MyGridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.line_gray) }
    private val size = Math.max(1f, context.resources.displayMetrics.density)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val lastRow = ((parent.adapter?.itemCount ?: 0) - 1) / spanCount
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0) continue
            val left = child.left.toFloat()
            val top = child.top.toFloat()
            val right = child.right.toFloat()
            val bottom = child.bottom.toFloat()
            if ((position + 1) % spanCount != 0) c.drawRect(right - size, top, right, bottom, paint)
            if (position / spanCount < lastRow) c.drawRect(left, bottom - size, right, bottom, paint)
        }
    }
}
