package com.selnovo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with the app's font, chosen as in {@link HCTextView}: a String tag holding a font
 * asset path, otherwise Roboto Regular.
 */
public class HcEdittext extends EditText {

    public HcEdittext(Context context) {
        super(context);
        HCTextView.applyFont(this);
    }

    public HcEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        HCTextView.applyFont(this);
    }

    public HcEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        HCTextView.applyFont(this);
    }
}
