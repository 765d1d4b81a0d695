// Stand-in for the Mobile Ads NativeAd and its Image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class b_2 {

    public abstract static class b_3 {

        public abstract Drawable getDrawable();
    }
}
