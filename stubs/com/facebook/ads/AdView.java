// Stand-in for the Audience Network banner (stubs/, see README): a blank view of the ad's height
// that loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private final int heightPixels;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        heightPixels = Math.round(adSize.height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(heightPixels, heightMeasureSpec));
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
