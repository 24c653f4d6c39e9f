package com.selnovo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnovo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView with the app's font. A String tag holding a font asset path (the convention of
 * CommonUtils.setTypefaceFromTV) selects that font; otherwise Roboto Regular is used. The style
 * of the layout (bold, italic) is kept.
 */
public class HCTextView extends TextView {

    /**
     * Typefaces by asset path, shared by every custom-font view.
     */
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public HCTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public HCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    public HCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this);
    }

    /**
     * Sets the font chosen by the view's tag (a ".ttf" or ".otf" asset path), or Roboto Regular,
     * keeping the style the view already has.
     */
    static void applyFont(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        Context context = view.getContext();
        String path = context.getString(R.string.roboto_regular);
        Object tag = view.getTag();
        if (tag instanceof String) {
            String lower = ((String) tag).toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                path = (String) tag;
            }
        }
        int style = view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL;
        view.setTypeface(getFont(context, path), style);
    }

    private static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = FONTS.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            FONTS.put(assetPath, typeface);
        }
        return typeface;
    }
}
