/*
 * Adds a single TextView in the constructor and copies a native ad's headline into it on
 * setNativeAd; setStyles keeps the given style in the styles field.
 */
package com.evrozo.app.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import unnamed.TemplateStyle;

/** Shows a native ad: its headline. */
public class TemplateView extends FrameLayout {
    public TemplateStyle styles;
    public final TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is created and added in one step, so headline is set once construction
        // finishes.
        addView(headline = new TextView(context));
    }

    public void setStyles(TemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
    }
}
