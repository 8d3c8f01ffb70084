/*
 * Draws one key of a numeric keypad: a large number with a smaller label below it, both centred
 * and sized from the view's smaller side. A click passes numberText to the registered
 * NumberClickListener. When animateOnVisibility is set, the key scales up to full size when shown,
 * with a delay that depends on its digit, and scales down to nothing when hidden. Typefaces and
 * text color come from XML attributes and are fixed at construction.
 */
package com.alretra.applockfingerprint.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.alretra.applockfingerprint.R;

public class TextViewNumber extends View implements View.OnClickListener {
    public final String numberText,labelText;
    public final Paint numberPaint, labelPaint;
    public final int textColor;
    public final Typeface numberTypeface,labelTypeface;
    public NumberClickListener listener;
    public int measuredWidth,measuredHeight;
    public boolean animateOnVisibility;

    @SuppressLint("RestrictedApi")
    public TextViewNumber(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        // Each attribute is read through its own TypedArray, recycled right after use. Index 0 is
        // the number text and index 1 the label.
        TypedArray typedArrayNumber = context.obtainStyledAttributes(attrs, R.styleable.TextViewNumber);
        numberText = typedArrayNumber.getString(0);
        typedArrayNumber.recycle();

        TypedArray typedArrayLabel = context.obtainStyledAttributes(attrs, R.styleable.TextViewNumber);
        labelText = typedArrayLabel.getString(1);
        typedArrayLabel.recycle();

        if (attrs!=null) {
            TypedArray typedArrayNumberStyle = context.obtainStyledAttributes(attrs, R.styleable.TextViewNumber);
            // Style 0 or absent selects the regular font, 1 light, 2 ultralight and any other
            // value medium. The label style at index 5 uses the same mapping.
            int numberTextStyle = typedArrayNumberStyle.getInt(4,0);
            typedArrayNumberStyle.recycle();
            if (numberTextStyle != 0) {
                switch (numberTextStyle) {
                    case 1:
                        numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
                        break;
                    case 2:
                        numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextUltralight.otf");
                        break;
                    default:
                        numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf");
                        break;
                }
            } else {
                numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
            }

            TypedArray typedArrayLabelStyle = context.obtainStyledAttributes(attrs, R.styleable.TextViewNumber);
            int labelTextStyle = typedArrayLabelStyle.getInt(5,0);
            typedArrayLabelStyle.recycle();
            if (labelTextStyle != 0) {
                switch (labelTextStyle) {
                    case 1:
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
                        break;
                    case 2:
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextUltralight.otf");
                        break;
                    default:
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf");
                        break;
                }
            } else {
                labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
            }

            TypedArray typedArrayColor = context.obtainStyledAttributes(attrs, R.styleable.TextViewNumber);
            // Index 3 equal to 1 gives white text; any other value gives black.
            int typeColor = typedArrayColor.getInt(3,0);
            typedArrayColor.recycle();
            if(typeColor == 1) {
                textColor = Color.WHITE;
            } else {
                textColor = Color.BLACK;
            }

            TypedArray typedArrayAnimate = context.obtainStyledAttributes(attrs, R.styleable.TextViewNumber);
            animateOnVisibility = typedArrayAnimate.getBoolean(2,false);
            typedArrayAnimate.recycle();

        } else {
            numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
            labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
            textColor = Color.BLACK;
            animateOnVisibility = false;
        }




        numberPaint = new Paint();
        numberPaint.setColor(textColor);
        numberPaint.setAntiAlias(true);
        numberPaint.setFakeBoldText(true);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setTypeface(numberTypeface);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setColor(textColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(labelTypeface);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // The view listens to its own clicks, so taps reach onClick with no outside wiring.
        setOnClickListener(this);


    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animateOnVisibility) {
            if (visibility == VISIBLE) {
                // When animation is on, numberText must parse as an integer or this throws
                // NumberFormatException. Values outside 0 to 9 return early and leave the scale
                // unchanged.
                int number = Integer.parseInt(numberText);
                // keys pop in row by row, starting from the bottom row
                long startDelay;
                switch (number) {
                    case 0:
                        startDelay = 100L;
                        break;
                    case 7:
                    case 8:
                    case 9:
                        startDelay = 220L;
                        break;
                    case 4:
                    case 5:
                    case 6:
                        startDelay = 330L;
                        break;
                    case 1:
                    case 2:
                    case 3:
                        startDelay = 440L;
                        break;
                    default:
                        return;
                }
                // Every key takes 333 ms to grow, so the 1 to 3 row, starting at 440 ms, is the
                // last to finish, at 773 ms.
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(333L).setStartDelay(startDelay)
                        .setInterpolator(new DecelerateInterpolator()).start();
                return;
            }
            // Any visibility other than VISIBLE, including one reported from a hidden ancestor,
            // shrinks the key over 136 ms with no delay.
            animate().scaleX(0.0f).scaleY(0.0f).setDuration(136L).setStartDelay(0L)
                    .setInterpolator(new AccelerateInterpolator()).start();
        }
    }

    public void setNumberTextViewClick(NumberClickListener listener){
        this.listener=listener;

    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The listener receives the raw number text, not a parsed integer.
            listener.onNumberClick(numberText);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The size is read at draw time from the last measure pass.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        super.onDraw(canvas);
        // Restoring to this saved count keeps the translation below from reaching later drawing.
        int save = canvas.save();
        Rect bounds=new Rect();
        getClipBounds(bounds);
        canvas.translate(bounds.left, bounds.top);
        int textHeight;
        // The number size is half the smaller side, and the label size is a quarter of that, so a
        // 200 by 160 key gives 80 and 20.
        if (measuredWidth > measuredHeight) {
            textHeight = measuredHeight/2;
        } else {
            textHeight = measuredWidth/2;
        }
        numberPaint.setTextSize(textHeight);
        labelPaint.setTextSize(textHeight/4);
        // ascent is negative and usually outweighs descent, so both values are typically negative.
        // center is half the number's ascent plus descent, and labelCenter is the full sum for the
        // label. With sums of -56 and -14 on a 160-high key, offset is -42. The number baseline
        // then falls at (160+42)/2 = 101, and the label baseline at 80+42 = 122, below it.
        float center = (numberPaint.descent()+numberPaint.ascent())/2;
        float labelCenter = (labelPaint.descent()+labelPaint.ascent());
        int offset = (int) (labelCenter + center);
        canvas.drawText( numberText, measuredWidth/2, (measuredHeight-offset)/2, numberPaint);
        canvas.drawText( labelText, measuredWidth/2, (measuredHeight)/2-offset, labelPaint);
        canvas.restoreToCount(save);
    }

    public interface NumberClickListener{
        void onNumberClick(String number);
    }
}
