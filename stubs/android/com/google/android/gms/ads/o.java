// Stand-in for the Mobile Ads VideoController and its VideoLifecycleCallbacks.
package com.google.android.gms.ads;

public abstract class o {

    public abstract void a(a_2 callbacks);

    public abstract static class a_2 {

        public void onVideoEnd() {
        }
    }
}
