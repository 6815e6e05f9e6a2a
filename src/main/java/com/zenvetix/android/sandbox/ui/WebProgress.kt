package com.zenvetix.android.sandbox.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A thin line across the top of the page that grows with its loading progress.
 */
class WebProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#175BEF") }

    /** 0 to 100. */
    var progress = 0
        private set

    /** Sets the line colour from "#rrggbb" (or "#aarrggbb"). */
    fun setColor(color: String) {
        paint.color = Color.parseColor(color)
        invalidate()
    }

    fun getColor(): Int = paint.color

    /** Sets the progress, kept within 0..100. */
    fun setWebProgress(newProgress: Int) {
        progress = newProgress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
