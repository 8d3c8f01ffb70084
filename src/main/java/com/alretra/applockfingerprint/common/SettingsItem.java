/*
 * Builds a clickable settings row by inflating settings_item into this layout, then sets its icon,
 * title, divider and arrow from XML attributes. Afterwards the title and an optional description
 * are read or changed through getString, setText and setDescription. Each of these looks up its
 * child view by id on every call.
 */
package com.alretra.applockfingerprint.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alretra.applockfingerprint.R;

public class SettingsItem extends ConstraintLayout {

    public SettingsItem(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        // Clears existing children, and detaches from a parent if there is one, before inflating.
        // Any failure here is ignored so that inflation still runs.
        try {
            removeAllViews();
            if (getParent() != null) ((ViewGroup)getParent()).removeView(this);
        } catch (Throwable t) {
        }
        LayoutInflater.from(ctx).inflate(R.layout.settings_item, this, true);
        if (attr != null) {
            TypedArray typedArray = ctx.obtainStyledAttributes(attr, R.styleable.SettingsItem);
            // When index 3 is absent the launcher icon is the default, so the icon is replaced in
            // that case too.
            int imgSrc = typedArray.getResourceId(3, R.mipmap.ic_launcher);
            if (imgSrc > 0) {
                AppCompatImageView imageView = findViewById(R.id.settings_icon);
                imageView.setImageResource(imgSrc);
            }

            String text = typedArray.getString(4);
            if (text != null) {
                TextViewCustomFont textView = findViewById(R.id.settings_text);
                textView.setText(text);
            }

            boolean noDivider = typedArray.getBoolean(2, false);
            // INVISIBLE rather than GONE keeps the divider's space in the layout.
            if (noDivider) {
                View divider = findViewById(R.id.divider_line);
                divider.setVisibility(View.INVISIBLE);
            }
            // Index 1 removes the arrow with GONE; otherwise the arrow is forced visible.
            boolean hideArrowIcon = typedArray.getBoolean(1, false);
            View imageView = findViewById(R.id.arrowImage);
            if (hideArrowIcon) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            typedArray.recycle();

        }
        setClickable(true);
        setFocusable(true);
    }

    public String getString() {
        // Returned when the title view cannot be found or read.
        String s = "Empty Button";
        try {
            TextViewCustomFont textView = findViewById(R.id.settings_text);
            s = textView.getText().toString();
        } catch (Exception e) {
        }
        return s;
    }

    public void setDescription(String s) {
        // An empty string leaves the description view as the layout defines it. s must not be
        // null, since equals is called on it.
        if (s.equals("")) return;
        findViewById(R.id.description).setVisibility(VISIBLE);
        TextViewCustomFont textView = findViewById(R.id.description);
        textView.setText(s);
    }

    public void setText(String text) {
        TextViewCustomFont textView = findViewById(R.id.settings_text);
        textView.setText(text);
    }
}
