// Stand-in for io.netopen.hotbitmapgg.library.view.RingProgressBar: a ring that fills clockwise with progress (0..max, max 100).
package io.netopen.hotbitmapgg.library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ProgressBar

/** ProgressBar keeps progress and max (100) and redraws on setProgress; this only draws the ring. */
class RingProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, 0) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val box = RectF()

    init {
        isIndeterminate = false
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        box.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        // Colors and width are fixed and no percentage text is drawn; the library sets these by
        // attributes.
        paint.color = Color.LTGRAY
        canvas.drawArc(box, 0f, 360f, false, paint)
        paint.color = Color.rgb(0x21, 0x96, 0xF3)
        canvas.drawArc(box, -90f, 360f * progress / max, false, paint)
    }
}
