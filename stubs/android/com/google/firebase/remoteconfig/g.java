// Stand-in for Firebase Remote Config before any fetch: every key answers 0.
package com.google.firebase.remoteconfig;

public class g {
    private static final g instance = new g();

    public static g e() {
        return instance;
    }

    public long a(String key) {
        return 0;
    }
}
