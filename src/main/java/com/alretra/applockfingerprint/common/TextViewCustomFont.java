/*
 * A text view that applies a typeface from the app's font assets, chosen by a style attribute, and
 * fades itself in or out when its visibility actually changes. Both fade animations are loaded
 * once in the constructor and reused by setVisibility.
 */
package com.alretra.applockfingerprint.common;

import androidx.appcompat.widget.AppCompatTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alretra.applockfingerprint.R;

public class TextViewCustomFont extends AppCompatTextView {
    public Animation fadeInAnimation, fadeOutAnimation;

    @SuppressLint("RestrictedApi")
    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        // A failure here, such as a missing font asset, is swallowed. The view keeps its default
        // typeface, and the fade animations stay null if the failure happened before they were
        // loaded.
        try {
            if (attrs != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);

                // Style 0, or a missing attribute, uses the regular font. Values 1, 2 and 6 each
                // map to their own file, and any other value gets the medium font.
                int textStyle = typedArray.getInt(0,0);
                switch (textStyle) {
                    case 0:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFRegular.otf"));
                        break;
                    case 1:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFProTextLight.otf"));
                        break;
                    case 2:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFProTextUltralight.otf"));
                        break;
                    case 6:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFProTextSemiBold.ttf"));
                        break;
                    default:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFProTextMedium.otf"));
                        break;
                }

                typedArray.recycle();
            } else {
                // Without attributes the regular font is used as well.
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf"));
            }

            fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        } catch (Exception e) {
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change animates; a call with the current value just passes through to the
        // superclass.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                // Enabled follows visibility, so a hidden view stops taking input. Each animation
                // starts before the new visibility is applied, and the null checks cover a
                // constructor that failed before loading them.
                setEnabled(true);
                if (fadeInAnimation != null) {
                    startAnimation(fadeInAnimation);
                }
            } else {
                setEnabled(false);
                if (fadeOutAnimation != null) {
                    startAnimation(fadeOutAnimation);
                }
            }
        }
        super.setVisibility(visibility);
    }

}
