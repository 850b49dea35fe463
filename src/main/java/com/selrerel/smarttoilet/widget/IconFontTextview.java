package com.selrerel.smarttoilet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text (an icon's glyph) with the icon font in assets.
 */
public class IconFontTextview extends TextView {

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is loaded anew for each view, and a missing iconfont.ttf makes construction
        // throw.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
    }
}
