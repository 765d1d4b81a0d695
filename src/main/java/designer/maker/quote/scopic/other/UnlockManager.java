/*
 * Wraps a private SharedPreferences file of boolean flags and one string. Per-item flags use keys
 * joined from a prefix, belongTo and key with underscores; pack-wide flags use fixed names. Flags
 * are only ever set to true here, never cleared. Writes use apply, so they change memory at once
 * and reach disk in the background.
 */
package designer.maker.quote.scopic.other;

import android.content.Context;
import android.content.SharedPreferences;

import designer.maker.quote.scopic.h.ImageFileUtils;

/**
 * Purchase, download and font-order state, kept in SharedPreferences. (b, k) is an item's
 * belongTo and key.
 */
public class UnlockManager {
    private SharedPreferences prefs;
    private Context context;

    /**
     * Given the application context by getInstance, so holding it does not keep an activity alive.
     */
    private UnlockManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("unlock_state", Context.MODE_PRIVATE);
    }

    /**
     * The state lives in the preferences, so every caller may hold its own instance.
     */
    public static UnlockManager getInstance(Context context) {
        return new UnlockManager(context.getApplicationContext());
    }

    private void setFlag(String name) {
        // apply does not wait for disk; every instance still reads the new value at once because
        // Android shares one SharedPreferences object per file name within a process.
        prefs.edit().putBoolean(name, true).apply();
    }

    public boolean isDownloaded(String belongTo, String key) {
        // For example, belongTo "bg" and key "12" read "downloaded_bg_12"; a missing key reads
        // false.
        return prefs.getBoolean("downloaded_" + belongTo + "_" + key, false);
    }

    public void setDownloaded(String belongTo, String key) {
        setFlag("downloaded_" + belongTo + "_" + key);
    }

    public boolean isItemBought(String belongTo, String key) {
        // Independent of isAllBought and the pack flags; this reads only the per-item key.
        return prefs.getBoolean("bought_" + belongTo + "_" + key, false);
    }

    public void setItemBought(String belongTo, String key) {
        setFlag("bought_" + belongTo + "_" + key);
    }

    public boolean isAllBought() {
        return prefs.getBoolean("all_bought", false);
    }

    public void setAllBought() {
        setFlag("all_bought");
    }

    public boolean isQuoteBought() {
        return prefs.getBoolean("quote_bought", false);
    }

    public void setQuoteBought() {
        setFlag("quote_bought");
    }

    public boolean isBackgroundBought() {
        return prefs.getBoolean("background_bought", false);
    }

    public void setBackgroundBought() {
        setFlag("background_bought");
    }

    public boolean isEffectBought() {
        return prefs.getBoolean("effect_bought", false);
    }

    public void setEffectBought() {
        setFlag("effect_bought");
    }

    public boolean isLayerBought() {
        return prefs.getBoolean("layer_bought", false);
    }

    public void setLayerBought() {
        setFlag("layer_bought");
    }

    public boolean isDataSynced() {
        return prefs.getBoolean("data_synced", false);
    }

    /**
     * Called after SyncDataTask filled the local database.
     */
    public void refreshUnlocks() {
        // Only sets the data_synced flag read by isDataSynced.
        setFlag("data_synced");
    }

    /**
     * With no connected network the quote tasks read the local database.
     */
    public boolean isOffline() {
        // Checked fresh on every call; the answer is not stored.
        return !ImageFileUtils.isNetworkAvailable(context);
    }

    /**
     * The saved font order as "k1-k2-...", or "" when none was saved.
     */
    public String getFontKeys() {
        return prefs.getString("font_keys", "");
    }

    /**
     * Stored as given with no format check; saving "" reads back the same as never saving.
     */
    public void saveFontOrder(String keys) {
        prefs.edit().putString("font_keys", keys).apply();
    }
}
