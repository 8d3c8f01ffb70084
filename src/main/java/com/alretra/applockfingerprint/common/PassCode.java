/*
 * Draws a horizontal row of passCodeLength circles centred in the view, the first filledCount of
 * them solid and the rest outlined, to show how many digits have been entered. Callers add
 * progress with addDot and clear it with reset. When the count reaches the length, the registered
 * PassCodeListener is told the code is complete. onLayout caches the view size that onDraw uses
 * for the dot geometry, and changing the color rebuilds both paints.
 */
package com.alretra.applockfingerprint.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alretra.applockfingerprint.R;

public class PassCode extends View {
    public int passCodeLength;
    public Paint outlinePaint;
    public Paint fillPaint;
    public int dotColor = Color.BLACK;
    public int dotRadius;
    public int filledCount;
    public int dotPadding = 0;
    public int viewWidth;
    public int viewHeight;
    public PassCodeListener checkPassListener;

    public PassCode(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            // Index 1 is the dot count (default 4). Index 0 picks white when it equals 1 and black
            // otherwise. Index 2 is the gap between dots in pixels.
            TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.PasscodeView);
            passCodeLength = attrs.getInt(1, 4);
            dotColor = attrs.getInt(0, 0) == 1 ? Color.WHITE : Color.BLACK;
            dotPadding = attrs.getDimensionPixelOffset(2, 0);
            attrs.recycle();
        }

        // A padding of 0, whether absent or set explicitly, falls back to the padding_dot_view
        // dimension.
        if (dotPadding == 0) {
            dotPadding = context.getResources().getDimensionPixelOffset(R.dimen.padding_dot_view);
        }
        dotRadius = context.getResources().getDimensionPixelOffset(R.dimen.dot_pass_view_radius);
        filledCount = 0;
        // The paints take dotColor and dotRadius when built, so both must be set before this runs.
        initPaints();
    }

    public void setPassCodeLength(int length) {
        passCodeLength = length;
        reset();
        invalidate();
    }

    public void addDot() {
        // The count stops at passCodeLength. A call when the row is already full leaves the count
        // there and notifies the listener again, because the equality check below still holds.
        if (filledCount < passCodeLength)
            filledCount++;
        invalidate();
        if (filledCount == passCodeLength && checkPassListener != null)
            checkPassListener.onPinComplete();
    }

    public void reset() {
        filledCount = 0;
        invalidate();
    }

    public final void initPaints() {
        outlinePaint = new Paint();
        outlinePaint.setColor(dotColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        // The ring is dotRadius thick. onDraw shrinks the circle radius by half of that so the
        // stroke stays inside the view height.
        outlinePaint.setStrokeWidth(dotRadius);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(dotColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each dot sits in a square slot viewHeight wide. For example, take height 40, dotRadius
        // 4, dotPadding 10, four dots and width 300. The radius is 18, the row is 10*3 + 40*4 =
        // 190 wide, it starts at 55, and dot 1 is centred at 55 + 50 + 20 = 125.
        int radius = (viewHeight - dotRadius) / 2;
        int totalWidth = dotPadding * (passCodeLength - 1) + viewHeight * passCodeLength;
        int startPoint = (viewWidth - totalWidth) / 2;

        for (int i = 0; i < passCodeLength; i++) {
            int left = startPoint + (i * (viewHeight + dotPadding));
            int cx = left + viewHeight / 2;
            if (i < filledCount) {
                canvas.drawCircle(cx, viewHeight / 2, radius, fillPaint);
            } else {
                canvas.drawCircle(cx, viewHeight / 2, radius, outlinePaint);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the laid-out size for onDraw; both values stay 0 until the first layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void setCheckPassListener(PassCodeListener listener) {
        checkPassListener = listener;
    }

    public void setPassCodeType(int type) {
        // Unlike setPassCodeLength, this keeps filledCount and does not reset.
        passCodeLength = type;
        invalidate();
    }

    public void setupColor(int color) {
        dotColor = color;
        // The paints are rebuilt because each Paint holds its own copy of the color set on it.
        initPaints();
        invalidate();
    }

    public interface PassCodeListener {

        void onPinComplete();
    }
}
