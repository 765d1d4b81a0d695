// Stand-in for the Mobile Ads AdSize.
package com.google.android.gms.ads;

import android.content.Context;

public class e {

    public static e a(Context context, int widthDp) {
        return new e();
    }
}
