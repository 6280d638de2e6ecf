/*
 * Radio button carrying a float value, read from the styled attribute value when it is inflated
 * from XML.
 */
package com.message.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.joysim.kmsgpublic.R;

public class RadioButton extends android.widget.RadioButton {
	private static final float DefaultTextFontSize = 20;

    public float getValue() {
        return mValue;
    }

    public void setValue(float fontSize) {
        this.mValue = fontSize;
    }

    /**
     * Stays 0 when the one- or three-argument constructor builds the button, because those
     * constructors skip the attribute read.
     */
    private float mValue;

    public RadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButton);
            // Falls back to 20 when the attribute is absent; an exception thrown before this
            // assignment is printed and leaves the value at 0.
            mValue = a.getFloat(R.styleable.RadioButton_value, DefaultTextFontSize);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
