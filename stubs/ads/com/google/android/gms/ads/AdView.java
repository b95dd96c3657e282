// Stand-in for the ad service's banner view (play-services-ads is not served here): a plain view
// that keeps the banner's place in the layout and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing here, unlike the real AdView, which requests a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
