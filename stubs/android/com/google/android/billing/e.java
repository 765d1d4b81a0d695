// Stand-in for the in-app billing helper's purchase.
package com.google.android.billing;

public class e {
    private final String sku;
    private final String developerPayload;

    e(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String a() {
        return developerPayload;
    }

    public String c() {
        return sku;
    }
}
