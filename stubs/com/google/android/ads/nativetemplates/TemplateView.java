// Stand-in for the native-ad TemplateView of Google's native templates (googleads-mobile-android-native-templates,
// not on any registry): a small view that shows a plain placeholder, a solid box with the word "Ad" and the
// ad's headline; no art is fetched.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    private final TextView placeholder;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(padding, padding, padding, padding);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setText("Ad");
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the headline is shown; the library's template also fills body, icon, media and
     * call-to-action and registers the ad view.
     */
    public void setNativeAd(NativeAd nativeAd) {
        String headline = nativeAd.getHeadline();
        placeholder.setText(headline == null ? "Ad" : "Ad · " + headline);
    }
}
