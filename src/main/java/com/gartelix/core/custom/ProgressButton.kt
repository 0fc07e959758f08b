package com.gartelix.core.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.gartelix.modulehome.R

/**
 * A button that shows a download's progress: updateProgress fills that share of it from the left
 * in the primary colour and shows "N%". Text, text colour and isEnabled work as on any button.
 */
class ProgressButton : AppCompatButton {
    private var progress = 0
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.primary)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** percent is clamped to 0..100. */
    fun updateProgress(percent: Int) {
        progress = percent.coerceIn(0, 100)
        text = "$progress%"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (progress > 0) {
            canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), fillPaint)
        }
        super.onDraw(canvas)
    }
}
