// Stand-in for the in-app billing helper: answers unpaid (setup succeeds, no purchases, purchases fail),
// posting each answer to the main looper. Only tests record purchases, through recordPurchase.
package com.google.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final Map<String, com.google.android.billing.e> purchases = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored, unlike the billing helper, which checks purchase signatures with
     * the key.
     */
    public b_2(Context context, String publicKey) {
    }

    /** Test hook: the sku shows as owned, with this developer payload, until clearPurchases. */
    public static void recordPurchase(String sku, String developerPayload) {
        purchases.put(sku, new com.google.android.billing.e(sku, developerPayload));
    }

    public static void clearPurchases() {
        purchases.clear();
    }

    public void a(final d_2 listener) {
        handler.post(() -> listener.a(new com.google.android.billing.c_2(true, "Setup successful.")));
    }

    public void a(final e listener) {
        final com.google.android.billing.d_2 inventory = new com.google.android.billing.d_2(new HashMap<>(purchases));
        handler.post(() -> listener.a(new com.google.android.billing.c_2(true, "Inventory refresh successful."), inventory));
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * No purchase screen opens, unlike the helper; the answer comes from recordPurchase, carrying
     * that payload, not this one.
     */
    public void a(Activity activity, String sku, int requestCode, final c_2 listener, String payload) {
        final com.google.android.billing.e purchase = purchases.get(sku);
        handler.post(() -> listener.a(new com.google.android.billing.c_2(purchase != null,
                purchase != null ? "Purchase successful." : "Purchase failed: billing unavailable."), purchase));
    }

    public interface d_2 {
        void a(com.google.android.billing.c_2 result);
    }

    public interface e {
        void a(com.google.android.billing.c_2 result, com.google.android.billing.d_2 inventory);
    }

    public interface c_2 {
        void a(com.google.android.billing.c_2 result, com.google.android.billing.e purchase);
    }
}
