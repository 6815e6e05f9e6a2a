/*
 * Adds a tap-focus effect to a View: startFocusAnim records a point and starts a 500ms
 * decelerating animation. Its update listener shrinks focusRadius from 100 down to 0 and
 * invalidates on every frame, and onDraw draws two concentric red rings at that point while the
 * radius is non-zero. It also supplies the dp2px helper that subclasses use for sizes.
 */
package com.zenvetix.android.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TouchAnimView extends View {
    private float focusX;
    private float focusY;
    /**
     * Runs once from 1 to 0; the update listener turns each value into a radius of up to 100px.
     */
    private final ValueAnimator focusAnim = ValueAnimator.ofFloat(1f, 0);
    private float focusRadius = 0f;
    protected Paint focusPaint = new Paint();

    public void startFocusAnim(float x, float y) {
        focusX = x;
        focusY = y;
        focusAnim.start();
    }

    public TouchAnimView(Context context) {
        super(context);
        init();
    }

    private void init() {

        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setAntiAlias(true);
        focusPaint.setColor(Color.RED);
        focusPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setStrokeWidth(dp2px(getContext(), 3));
        focusAnim.setInterpolator(new DecelerateInterpolator());
        focusAnim.setDuration(500);
        focusAnim.setRepeatCount(0);
        focusAnim.setRepeatMode(ValueAnimator.RESTART);
        focusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The final value of 0 gives a radius of 0, so the rings vanish when the animation
                // ends.
                focusRadius = value * 100;
                invalidate();
            }
        });
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 3dp at density 2.75 is 8.25, plus 0.5, truncated to 8.
        return (int) ((dp) * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRadius != 0f) {
            canvas.drawCircle(focusX, focusY, focusRadius, focusPaint);
            // The inner ring has half the outer radius.
            canvas.drawCircle(focusX, focusY, focusRadius * 0.5f, focusPaint);
        }
    }

    public TouchAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
