// Stand-in for the Mobile Ads AdLoader and its Builder: every load fails with no fill (3).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.l;

public class c_2 {
    private final b_2 listener;

    private c_2(b_2 listener) {
        this.listener = listener;
    }

    public boolean a() {
        return false;
    }

    public void a(d_2 request) {
        if (listener != null) {
            listener.onAdFailedToLoad(3);
        }
    }

    public static class a_2 {
        private b_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(l.b_2 adLoadedListener) {
            return this;
        }

        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }
}
