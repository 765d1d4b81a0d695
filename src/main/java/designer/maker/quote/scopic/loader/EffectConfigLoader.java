/*
 * Reads effect/effect_config.json from the app assets on a worker thread, builds one EffectItem
 * per entry of content.models (including fullName), and appends the items to the list the caller
 * passed in, keeping only type 68 when filterByType is set. For each item, the decoded sku goes to
 * the billing client, and a match accepted by isPurchased marks the item bought in UnlockManager.
 * onPreExecute reports onStart, doInBackground parses and sets success, and onPostExecute reports
 * onSuccess or onFailure. setListener must come before execute for onStart to arrive.
 */
package designer.maker.quote.scopic.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import designer.maker.quote.scopic.model.EffectItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;

public class EffectConfigLoader extends AsyncTask<Void, Void, Void> {
    private Context context;

    private List<EffectItem> items;

    private boolean filterByType;

    private LoadListener listener;

    /**
     * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute.
     * AsyncTask makes the first write visible to the second read.
     */
    private boolean success;

    /**
     * Null skips the whole purchase check, so nothing is unlocked during that run.
     */
    private com.google.android.billing.d_2 billingClient;

    public EffectConfigLoader(Context context, List<EffectItem> srcItems, boolean filterByType, com.google.android.billing.d_2 billingClient) {
        this.context = context;
        // Items are appended to the caller's own list from the worker thread. Read the list only
        // once onSuccess or onFailure has arrived.
        this.items = srcItems;
        this.filterByType = filterByType;
        this.billingClient = billingClient;
    }

    private boolean isPurchased(com.google.android.billing.e purchase) {
        // Compares a() of the given object with BillingConfig.merchantId. If a() returns null,
        // equals is called on null and throws NullPointerException.
        return purchase.a().equals(BillingConfig.merchantId);
    }

    /**
     * Package-private. Returns the file's text decoded as UTF-8, or null after an IOException from
     * opening or reading.
     */
    String readConfigJson() {
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("effect/effect_config.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Any JSONException, from this parse or from a missing key in an entry, sets success
            // to false. Entries already appended before the bad one remain in the list.
            JSONObject json = new JSONObject(readConfigJson());
            // fails with a JSONException when the category count is missing
            json.getInt("number_categories");
            JSONObject content = json.getJSONObject("content");
            JSONArray modelArray = content.getJSONArray("models");
            // On cancel the loop stops, and AsyncTask skips onPostExecute, so the listener hears
            // neither onSuccess nor onFailure.
            for (int i = 0; i < modelArray.length() && !isCancelled(); i++) {
                JSONObject jsonObject = modelArray.getJSONObject(i);
                EffectItem item = new EffectItem();
                item.setKey(jsonObject.getString("key"));
                item.setName(jsonObject.getString("name"));
                item.setFullName(jsonObject.getString("fullName"));
                item.setIcon("file:///android_asset/" + jsonObject.getString("icon"));
                item.setNumber(jsonObject.getInt("number"));
                item.setType(jsonObject.getInt("type"));
                item.setBelongTo(jsonObject.getString("belongTo"));
                item.setSku(jsonObject.getString("sku"));

                // unlock items that were already purchased
                if (billingClient != null) {
                    try {
                        // UnsupportedEncodingException from decoding is printed and skipped. The
                        // item still reaches the list, just not unlocked.
                        String sku = ImageFileUtils.decodeBase64(item.getSku());
                        com.google.android.billing.e purchase = billingClient.b(sku);
                        if (purchase != null && isPurchased(purchase)) {
                            UnlockManager.getInstance(context).setItemBought(item.getBelongTo(), item.getKey());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // For example, config types 68, 5 and 68 yield two items when filterByType is
                // true, and three when it is false.
                if (filterByType) {
                    if (item.getType() == 68) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }
            }
            success = true;
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }

    /**
     * Unlike the other two config loaders, this one does not clear the list. Any entries already
     * in srcItems stay, and the parsed items follow them.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }
}
