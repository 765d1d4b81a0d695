// Stand-in for the Mobile Ads VideoOptions and its Builder.
package com.google.android.gms.ads;

public class p {

    public static class a_2 {

        public a_2 a(boolean startMuted) {
            return this;
        }

        public p a() {
            return new p();
        }
    }
}
