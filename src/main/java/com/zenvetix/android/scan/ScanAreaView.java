/*
 * Draws a camera scan overlay: a semi-transparent backdrop with a rounded, clear window, a solid
 * or dashed frame around it, an L-shaped mark at each corner and an optional centred tip below.
 * The constructor fixes the left and top edges of the window and the styling; onMeasure then
 * derives the right and bottom edges from the view width. onDraw reads those edges through one
 * shared Paint, whose style and path effect each step sets before drawing and partly resets
 * afterwards. Setters that change the window's shape request a new layout so the edges are
 * recomputed.
 */
package com.zenvetix.android.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;

public class ScanAreaView extends TouchAnimView {
    /**
     * Window edges in view pixels: left and top come from the constructor or setMarginTop, while
     * right and bottom are recomputed in every onMeasure.
     */
    protected int currentB;
    protected int currentR;
    protected Paint paint = new Paint();
    protected int areaHeight;
    protected int currentL;
    protected int currentT;
    /**
     * A value of 1 strokes the frame with dashPathEffect; any other value draws it solid.
     */
    protected int borderType;
    protected int areaBorderColor;
    protected int areaBorderWidth;
    protected int angleColor;
    /**
     * 直角角点线宽度
     */
    protected int angleWidth;
    /**
     * Arm length of each corner mark, 30dp; it also pushes the tip text below the window.
     */
    protected int angleLength;
    protected int areaRadius;
    protected final int bgColor = Color.parseColor("#99000000");
    //区域样式，1 为正方形
    protected int areaStyle;
    /**
     * When false, the backdrop, frame and corners are skipped, but the tip is still drawn.
     */
    protected boolean drawRect = true;
    protected int textSize;
    /**
     * Full line height (bottom minus top) at textSize, used to place the tip's baseline.
     */
    protected int textHeight;
    private String tip;
    Path path = new Path();

    /**
     * Alternates 5px dashes with 3px gaps.
     */
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5.0f, 3.0f, 5.0f, 3.0f}, 0);

    public ScanAreaView(Context context) {
        super(context);
    }

    private void drawTipText(Canvas canvas) {
        if (TextUtils.isEmpty(tip)) return;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits one corner length plus one line height below the window's bottom edge,
        // centred horizontally.
        canvas.drawText(tip, (getWidth() >> 1), currentB + angleLength + textHeight, paint);
        // Puts the shared paint back to STROKE, the style the constructor set.
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Each corner is one two-arm path meeting at the corner point; it depends on the STROKE style
     * that drawRect leaves on the paint.
     */
    public void drawAngle(Canvas canvas) {
        paint.setColor(angleColor);
        paint.setStrokeWidth(angleWidth);
        path.reset();
        path.moveTo(currentL, currentT + angleLength);
        path.lineTo(currentL, currentT);
        path.lineTo(currentL + angleLength, currentT);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(currentR - angleLength, currentT);
        path.lineTo(currentR, currentT);
        path.lineTo(currentR, currentT + angleLength);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(currentR, currentB - angleLength);
        path.lineTo(currentR, currentB);
        path.lineTo(currentR - angleLength, currentB);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(currentL, currentB - angleLength);
        path.lineTo(currentL, currentB);
        path.lineTo(currentL + angleLength, currentB);
        canvas.drawPath(path, paint);
    }


    public void drawRect(Canvas canvas) {
        // Grown by 4px on every side, so the clear area and frame sit just outside the measured
        // edges.
        RectF rect = new RectF(currentL - 4, currentT - 4, currentR + 4, currentB + 4);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        canvas.save();
        Path path = new Path();
        path.addRoundRect(rect, areaRadius, areaRadius, Path.Direction.CW);
        canvas.clipPath(path);
        // Erases everything inside the rounded clip, including the backdrop just drawn, which
        // leaves the window transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
        // The frame is stroked last, so neither the backdrop nor the erase covers it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(areaBorderWidth);
        paint.setColor(areaBorderColor);
        if (borderType == 1)
            paint.setPathEffect(dashPathEffect);
        canvas.drawRoundRect(rect, areaRadius, areaRadius, paint);
        // Remove the dash so the corner marks are solid.
        paint.setPathEffect(null);
    }

    public int getCurrentBottom() {
        return currentB;
    }

    public int getCurrentLeft() {
        return currentL;
    }

    public int getCurrentRight() {
        return currentR;
    }

    public int getCurrentTop() {
        return currentT;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawRect) {
            drawRect(canvas);
            // A transparent corner color skips the corner marks entirely.
            if (angleColor != Color.TRANSPARENT) {
                drawAngle(canvas);
            }
        }
        // Drawn last, so the backdrop does not dim the tip.
        drawTipText(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The left margin is mirrored on the right. With style 1 the window is square: width 1080
        // and left 140 give right 940, so bottom becomes top plus 800; otherwise bottom is top
        // plus areaHeight.
        currentR = width - currentL;
        if (areaStyle == 1) {
            currentB = currentT + currentR - currentL;
        } else {
            currentB = currentT + areaHeight;
        }
    }

    public void setAngleColor(int angleColor) {
        this.angleColor = angleColor;
        requestLayout();
        invalidate();
    }

    public void setAngleWidth(int angleWidth) {
        this.angleWidth = angleWidth;
        requestLayout();
        invalidate();
    }

    public void setAreaBorderColor(int areaBorderColor) {
        this.areaBorderColor = areaBorderColor;
        requestLayout();
        invalidate();
    }

    public void setAreaBorderWidth(int areaBorderWidth) {
        this.areaBorderWidth = areaBorderWidth;
        requestLayout();
        invalidate();
    }

    /**
     * Requests a layout because the bottom edge is derived from the top in onMeasure.
     */
    public void setMarginTop(int currentT) {
        this.currentT = currentT;
        requestLayout();
        invalidate();
    }

    public void setScanAreaHeight(int areaHeight) {
        this.areaHeight = areaHeight;
        requestLayout();
        invalidate();
    }

    public void setScanAreaStyle(int areaStyle) {
        this.areaStyle = areaStyle;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws, since the tip does not affect the window's geometry.
     */
    public void setTip(String tip) {
        this.tip = tip;
        invalidate();
    }

    /**
     * areaMarginLeftOrRight sets the left edge; onMeasure applies the same margin on the right.
     */
    public ScanAreaView(Context context, int areaMarginTop, int areaMarginLeftOrRight, int areaHeight, int areaBorderWidth, int areaBorderColor, int angleColor, int angleWidth, int areaBorderType, int areaRadius, int areaStyle, boolean drawRect, String tip) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // For example, at density 2.75 this is 83px, and textSize below is 39px.
        angleLength = dp2px(context, 30);
        textSize = dp2px(context, 14);
        paint.setTextSize(textSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        textHeight = fm.bottom - fm.top;
        this.areaHeight = areaHeight;
        this.drawRect = drawRect;
        this.tip = tip;

        currentL = areaMarginLeftOrRight;

        currentT = areaMarginTop;

        borderType = areaBorderType;

        this.areaBorderWidth = areaBorderWidth;
        this.areaBorderColor = areaBorderColor;
        this.angleColor = angleColor;
        this.angleWidth = angleWidth;
        this.areaRadius = areaRadius;
        this.areaStyle = areaStyle;
    }

}
