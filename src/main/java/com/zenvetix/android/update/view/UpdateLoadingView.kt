/*
 * Draws a spinner of 12 rounded lines around the centre of an mSize square. Each line is more
 * opaque than the one before, and the whole ring rotates one step per animation value. A
 * ValueAnimator repeats 0 to 11 every 600 ms, and its listener stores the step and invalidates.
 * onDraw rotates by step × degreePerLine. The animator runs while the view is attached and visible
 * and is discarded on detach or hide, so start builds a new one.
 */
package com.zenvetix.android.update.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.zenvetix.android.update.R

class UpdateLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    private val lineCount = 12
    /**
     * With 12 lines this is 30 degrees between neighbouring lines.
     */
    private val degreePerLine = 360 / lineCount
    private var mAnimateValue = 0
    private var mSize = 0
    private var mPaintColor = 0
    private var mPaint: Paint? = null
    private var mAnimator: ValueAnimator? = null

    init {
        val array = getContext().obtainStyledAttributes(attrs, R.styleable.UpdateLoadingView, defStyleAttr, 0)
        // Size defaults to 64 px, and the colour defaults to opaque white read as a raw int.
        mSize = array.getDimensionPixelSize(R.styleable.UpdateLoadingView_update_loading_size, 64)
        mPaintColor = array.getInt(R.styleable.UpdateLoadingView_update_loading_color, 0xFFFFFFFF.toInt())

        array.recycle()
        initPaint()
    }

    private val mUpdateListener = ValueAnimator.AnimatorUpdateListener {
        mAnimateValue = it.animatedValue as Int
        invalidate()
    }

    private fun drawLoading(canvas: Canvas, rotateDegrees: Int) {
        // Integer division: with mSize 64, the stroke is 5 px wide and each line is 10 px long.
        val width = mSize / 12
        val height = mSize / 6

        mPaint?.strokeWidth = width.toFloat()

        // Rotating about the centre by the current step turns the whole ring; the origin then
        // moves to the centre so each rotation below pivots there.
        canvas.rotate(rotateDegrees.toFloat(), (mSize / 2).toFloat(), (mSize / 2).toFloat())
        canvas.translate((mSize / 2).toFloat(), (mSize / 2).toFloat())

        for (i in 0 until lineCount) {
            canvas.rotate(degreePerLine.toFloat())

            //each line's alpha
            mPaint?.alpha = ((i + 1) * 255f / lineCount).toInt()

            //Line drawing needs to start with the orginal point as the base
            canvas.translate(0f, (-mSize / 2 + width / 2).toFloat())
            canvas.drawLine(0f, 0f, 0f, height.toFloat(), mPaint!!)
            // This moves the origin back to the centre; with mSize 64 the line ran from y −30 to
            // −20, and the next rotate must again pivot on the centre.
            canvas.translate(0f, (mSize / 2 - width / 2).toFloat())
        }
    }

    private fun initPaint() {
        mPaint = Paint().apply {
            color = mPaintColor
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
    }

    private fun start() {
        //change from 0 to 11, for drawing 12 lines
        if (mAnimator == null) {
            // Values 0 to 11 map to 0 to 330 degrees. RESTART jumps from 11 back to 0, which is
            // the next 30-degree step, so the motion looks continuous.
            mAnimator = ValueAnimator.ofInt(0, lineCount - 1).apply {
                addUpdateListener(mUpdateListener)
                duration = 600
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        } else if (!mAnimator!!.isStarted) {
            mAnimator?.start()
        }
    }

    private fun stop() {
        mAnimator?.removeUpdateListener(mUpdateListener)
        // Clearing the listeners and nulling the animator lets it be released and makes the next
        // start create a new one.
        mAnimator?.removeAllUpdateListeners()
        mAnimator?.cancel()
        mAnimator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The layer is limited to the view bounds and restored afterwards, so drawLoading's
        // rotations and translations do not carry into other drawing.
        val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        drawLoading(canvas, mAnimateValue * degreePerLine)
        canvas.restoreToCount(count)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored: the view is always mSize by mSize.
        setMeasuredDimension(mSize, mSize)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // This also runs when an ancestor's visibility changes, and any value other than VISIBLE
        // stops the animation.
        if (visibility == View.VISIBLE) start()
        else stop()
    }
}
