/*
 * Draws and animates a two-position toggle: a rounded track whose color fades between offColor and
 * onColor, and a round thumb that slides between offThumbX and onThumbX. The pair of previousState
 * and state picks the thumb's path in onDraw. A tap on a resting switch first sets a transitional
 * state. animateToState then restarts the progress values at 1 and sets the opposite resting
 * state. onDraw lowers the progress values each frame and keeps redrawing until they reach 0.
 * onSizeChanged builds the paths and geometry that drawing relies on, and SavedState carries only
 * the checked flag.
 */
package com.alretra.applockfingerprint.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.alretra.applockfingerprint.R;

public class SwitchView extends View {

    /**
     * The numeric order matters: onDraw switches on state minus previousState, so each transition
     * maps to a difference from -3 to 3.
     */
    private static final int STATE_UNCHECKED = 1;
    private static final int STATE_UNCHECKING = 2;
    private static final int STATE_CHECKING = 3;
    private static final int STATE_CHECKED = 4;
    public int onColor = 0xFF53D769;
    public int offColor = 0xFFE3E3E3;
    public final Paint paint = new Paint();
    public final Path trackPath = new Path();
    public final Path thumbPath = new Path();
    public final RectF bounds = new RectF();
    public float top;
    public float left;
    public float right;
    public float width;
    public float strokeWidth;
    public float halfTrackInset;
    public float paddingTop;
    public float paddingBottom;
    public float paddingLeft;
    public float paddingRight;
    public float height;
    public float trackDiameter;
    public float scaleFactor;
    public int viewHeight;
    public float verticalOffset;
    public float thumbSize;
    public float onThumbX;
    public float offThumbX;
    public float thumbShift;
    public int viewWidth;
    public float startThumbX;
    public float midThumbX;
    public float centerX;
    public float centerY;
    /**
     * Both run from 1 down to 0 during an animation. trackProgress drives the track color overlay,
     * and thumbProgress drives the thumb position and stretch.
     */
    public float trackProgress;
    public float thumbProgress;
    public final AccelerateInterpolator interpolator = new AccelerateInterpolator(2f);
    public int state = STATE_UNCHECKED;
    public int previousState = STATE_UNCHECKED;
    public RadialGradient shadowGradient;
    public CheckedChangeListener listener;
    public boolean checked = false;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.switchView);
        try {
            onColor = typedArray.getColor(2, 0xFF53D769);
            offColor = typedArray.getColor(1, 0xFFE3E3E3);
            checked = typedArray.getBoolean(0, false);
            state = checked ? STATE_CHECKED: STATE_UNCHECKED;
        } finally {
            typedArray.recycle();
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // CHECKING is drawn with the checked colors and UNCHECKING with the unchecked ones.
        boolean checked = state == STATE_CHECKED || state == STATE_CHECKING;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? onColor : offColor);
        canvas.drawPath(trackPath, paint);

        // Each frame uses up 0.1 of progress, so an animation started at 1 lasts about ten frames.
        // The clamp stops it at 0.
        trackProgress -= 0.1f;
        trackProgress = trackProgress > 0 ? trackProgress : 0;
        thumbProgress -= 0.1f;
        thumbProgress = thumbProgress > 0 ? thumbProgress : 0;
        // AccelerateInterpolator(2) returns t to the fourth power, so a remaining progress of 0.5
        // maps to 0.0625. Since progress counts down, the value changes fastest at the start.
        float thumbProgress = interpolator.getInterpolation(this.thumbProgress);
        float progress = interpolator.getInterpolation(trackProgress);
        // A white copy of the track is drawn on top, scaled about a point that offset moves along
        // the track. When checked, the copy shrinks from scaleFactor to nothing and reveals
        // onColor. When unchecked, it grows back to scaleFactor.
        float scale = scaleFactor * (checked ? progress : (1 - progress));

        float offset = (onThumbX + halfTrackInset - centerX) * (checked ? (1 - progress) : progress);
        canvas.save();
        canvas.scale(scale, scale, centerX + offset, centerY);

        paint.setColor(Color.WHITE);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        canvas.save();
        float thumbX = 0;
        // The state difference and the current state select a start and end point, and the
        // interpolated progress weights the start point. For example, tapping an unchecked switch
        // leaves previousState UNCHECKING and state CHECKED, a difference of 2. The thumb then
        // moves from startThumbX at progress 1 to onThumbX at 0.
        switch (state - previousState) {
            case -3:
                thumbX = (onThumbX - offThumbX) * thumbProgress + offThumbX;
                break;
            case -2:
                if (state == STATE_UNCHECKED) {
                    thumbX = (midThumbX - offThumbX) * thumbProgress + offThumbX;
                } else if (state == STATE_UNCHECKING) {
                    thumbX = (onThumbX - startThumbX) * thumbProgress + startThumbX;
                }
                break;
            case -1:
                if (state == STATE_CHECKING) {
                    thumbX = (onThumbX - midThumbX) * thumbProgress + midThumbX;
                } else if (state == STATE_UNCHECKED) {
                    thumbX = (startThumbX - offThumbX) * thumbProgress + offThumbX;
                }
                break;
            case 1:
                if (state == STATE_UNCHECKING) {
                    thumbX = startThumbX - (startThumbX - offThumbX) * thumbProgress;
                } else if (state == STATE_CHECKED) {
                    thumbX = onThumbX - (onThumbX - midThumbX) * thumbProgress;
                }
                break;
            case 2:
                if (state == STATE_CHECKED) {
                    thumbX = onThumbX - (onThumbX - startThumbX) * thumbProgress;
                } else if (state == STATE_CHECKED) {
                    thumbX = midThumbX - (midThumbX - offThumbX) * thumbProgress;
                }
                break;
            case 3:
                thumbX = onThumbX - (onThumbX - offThumbX) * thumbProgress;
                break;
        }

        // This translation also moves the shadow copy down by verticalOffset; that shift is undone
        // before the thumb body is drawn.
        canvas.translate(thumbX - offThumbX, verticalOffset);

        // In transitional states the stretch grows as progress falls; in resting states it
        // shrinks.
        boolean shadowOnLeft = state == STATE_CHECKING || state == STATE_UNCHECKING;
        float shadowValue = shadowOnLeft ? (1 - thumbProgress) : thumbProgress;

        // The thumb is built from two half-circles. The left one is fixed and the right one is
        // shifted by shadowValue times thumbShift, so a value of 1 widens the thumb by thumbShift.
        thumbPath.reset();
        bounds.left = paddingLeft + strokeWidth / 2;
        bounds.right = paddingRight - strokeWidth / 2;
        thumbPath.arcTo(bounds, 90, 180);
        bounds.left = paddingLeft + shadowValue * thumbShift + strokeWidth / 2;
        bounds.right = paddingRight + shadowValue * thumbShift - strokeWidth / 2;
        thumbPath.arcTo(bounds, 270, 180);
        thumbPath.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        // The radial gradient fades from black at the thumb centre to transparent at its edge,
        // giving a soft shadow. The shader is then cleared so later fills are solid.
        paint.setShader(shadowGradient);
        canvas.drawPath(thumbPath, paint);
        paint.setShader(null);

        canvas.translate(0, -verticalOffset);
        // Shrinking the body to 98% about the thumb centre leaves the shadow visible around it.
        canvas.scale(0.98f, 0.98f, thumbSize / 2, thumbSize / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.WHITE : 0xFFEA4F3D);
        canvas.drawPath(thumbPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        paint.setColor(checked ? onColor : offColor);
        canvas.drawPath(thumbPath, paint);

        canvas.restore();

        // The shared paint is reset so this frame's stroke style and width do not carry over;
        // anti-aliasing is turned back on at the top of onDraw.
        paint.reset();
        // Redrawing continues while either progress value is above 0, and this is what advances
        // the animation.
        if (this.trackProgress > 0 || this.thumbProgress > 0) {
            invalidate();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The parcel must come from onSaveInstanceState. Only checked is restored, and state jumps
        // to the matching resting state without animation.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        checked = savedState.checked;
        this.state = checked ? STATE_CHECKED: STATE_UNCHECKED;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.checked = checked;
        return ss;
    }

    /**
     * checked changes only on reaching a resting state; transitional states leave it untouched.
     * Setting the current state again keeps previousState, so onDraw keeps the thumb where it is.
     */
    public final void setState(int state) {
        if (!checked && state == STATE_CHECKED) {
            checked = true;
        } else if (checked && state == STATE_UNCHECKED) {
            checked = false;
        }
        if (this.state != state) previousState = this.state;
        this.state = state;
        postInvalidate();
    }

    /**
     * Only resting targets are accepted. The track fade restarts only when the switch comes from
     * the other side, while the thumb animation always restarts.
     */
    public final synchronized void animateToState(int state) {
        if (state == STATE_CHECKED || state == STATE_UNCHECKED) {
            if ((state == STATE_CHECKED && (previousState == STATE_UNCHECKED || previousState == STATE_UNCHECKING)) || state == STATE_UNCHECKED && (previousState == STATE_CHECKED || previousState == STATE_CHECKING)) {
                trackProgress = 1;
            }
            thumbProgress = 1;
            setState(state);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: the view is always 65% as tall as it is wide, so a width of
        // 100 gives a height of 65.
        int h = (int) (w * 0.65f);
        setMeasuredDimension(w, h);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        float hPad = 0;
        float vPad = 0;

        top = vPad;
        left = hPad;
        right = w - hPad;
        // Worked example for a 100 by 65 view: trackDiameter and thumbSize are 59.15 and
        // verticalOffset is 5.85. halfTrackInset is about 28.10, thumbShift about 5.62 and
        // strokeWidth about 2.96. onThumbX is 40.85, midThumbX about 35.23 and scaleFactor 0.95.
        trackDiameter = h * 0.91f;
        float bottom = trackDiameter + vPad;
        width = right - left;
        height = bottom - top;
        centerX = (right + left) / 2;
        centerY = (bottom + top) / 2;

        float trackRadius = trackDiameter / 2;
        verticalOffset = viewHeight - trackDiameter;
        paddingTop = 0;
        paddingLeft = 0;
        paddingBottom = trackDiameter;
        paddingRight = trackDiameter;

        thumbSize = paddingBottom - paddingTop;

        halfTrackInset = 0.95f * trackRadius;
        thumbShift = 0.2f * halfTrackInset;
        strokeWidth = 2 * (trackRadius - halfTrackInset);
        onThumbX = width - thumbSize;

        midThumbX = onThumbX - thumbShift;
        offThumbX = 0;
        startThumbX = 0;

        scaleFactor = 1 - strokeWidth / height;

        // The track is a stadium shape: a left half-circle in a square of side trackDiameter, a
        // right half-circle in the last such square, and close joins them. The first rectangle's
        // right edge equals trackDiameter only because left is 0.
        RectF rectF = new RectF(left, top, trackDiameter, trackDiameter);
        trackPath.reset();
        trackPath.arcTo(rectF, 90, 180);
        rectF.left = right - trackDiameter;
        rectF.right = right;
        trackPath.arcTo(rectF, 270, 180);
        trackPath.close();

        // Sets the vertical extent of bounds once; onDraw only rewrites its left and right.
        bounds.left = paddingLeft;
        bounds.right = paddingRight;
        bounds.top = paddingTop + strokeWidth / 2;
        bounds.bottom = paddingBottom - strokeWidth / 2;
        shadowGradient = new RadialGradient(thumbSize / 2, thumbSize / 2, thumbSize / 2, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only at rest and when at least one progress value has reached 0; all
        // other touches go to the default handling.
        if (state == STATE_CHECKED || state == STATE_UNCHECKED) {
            if (trackProgress * thumbProgress == 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Claiming DOWN is what makes the matching UP event arrive.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Tapping an unchecked switch runs UNCHECKED, then UNCHECKING, then
                        // CHECKED. animateToState sees previousState UNCHECKING, restarts both
                        // animations and sets checked to true.
                        previousState = state;
                        if (state == STATE_UNCHECKED)
                            setState(STATE_UNCHECKING);
                        else if (state == STATE_CHECKED)
                            setState(STATE_CHECKING);
                        thumbProgress = 1;
                        invalidate();
                        if (state == STATE_UNCHECKING)
                            animateToState(STATE_CHECKED);
                        else if (state == STATE_CHECKING)
                            animateToState(STATE_UNCHECKED);
                        // The listener gets the new value, because setState inside animateToState
                        // has already flipped checked.
                        if (listener != null) {
                            listener.onCheckedChanged(SwitchView.this, checked);
                        }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setChecked(boolean checked) {
        // No new animation is started here, so with both progress values at 0 the thumb appears at
        // the target end on the next draw.
        setState(checked ? STATE_CHECKED : STATE_UNCHECKED);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(SwitchView buttonView, boolean isChecked);
    }
    public static final class SavedState extends BaseSavedState {
        public boolean checked;

        @SuppressLint("ParcelClassLoader")
        public SavedState(Parcel in) {
            super(in);
            // checked is stored as 1 for true and 0 for false after the superclass data, and is
            // read back in the same order.
            checked = 1 == in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
