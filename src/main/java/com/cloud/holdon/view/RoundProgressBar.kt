package com.cloud.holdon.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.cloud.holdon.R

/**
 * A ring filled clockwise from the top by progress (0 to 100), with the percentage in the middle.
 */
class RoundProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val side = Math.min(width, height).toFloat()
        val stroke = side / 12
        val radius = side / 2 - stroke
        val cx = width / 2f
        val cy = height / 2f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = ContextCompat.getColor(context, R.color.line_gray)
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = radius / 2
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("$progress%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
