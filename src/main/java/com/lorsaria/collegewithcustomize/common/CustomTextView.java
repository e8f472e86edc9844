/*
 * Adds no behavior to TextView; its only constructor is the two-argument one that layout inflation
 * calls.
 */
package com.lorsaria.collegewithcustomize.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view the app's layouts use for titles and labels.
 */
public class CustomTextView extends TextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
