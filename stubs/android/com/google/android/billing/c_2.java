// Stand-in for the in-app billing helper's result.
package com.google.android.billing;

public class c_2 {
    private final boolean success;
    private final String message;

    c_2(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean c() {
        return success;
    }

    public boolean b() {
        return !success;
    }

    @Override
    public String toString() {
        return message;
    }
}
