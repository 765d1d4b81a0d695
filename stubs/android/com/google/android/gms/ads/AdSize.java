// Stand-in for the Mobile Ads AdSize.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * Ignores both arguments here, while the SDK sizes the banner from widthDp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize();
    }
}
