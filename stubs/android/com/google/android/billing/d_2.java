// Stand-in for the in-app billing helper's inventory.
package com.google.android.billing;

import java.util.Map;

public class d_2 {
    private final Map<String, e> purchases;

    d_2(Map<String, e> purchases) {
        this.purchases = purchases;
    }

    public e b(String sku) {
        return purchases.get(sku);
    }
}
