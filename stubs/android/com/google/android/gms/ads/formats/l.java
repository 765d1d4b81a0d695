// Stand-in for the Mobile Ads UnifiedNativeAd and its loaded listener (no instance is ever made).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.o;

public abstract class l {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract com.google.android.gms.ads.formats.b_2.b_3 getIcon();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract o getVideoController();

    public interface b_2 {
        void a(l ad);
    }
}
