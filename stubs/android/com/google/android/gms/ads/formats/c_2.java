// Stand-in for the Mobile Ads NativeAdOptions and its Builder.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.p;

public class c_2 {

    public static class a_2 {

        public a_2 a(p videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
