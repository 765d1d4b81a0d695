/*
 * Reads filter/filter_config.json from the app assets on a worker thread, makes a FilterItem from
 * each entry of content.models, and appends the items to the caller's list, keeping only type 68
 * when filterByType is set. When a billing client is given, each item's decoded sku goes to it,
 * and a match accepted by isPurchased marks the item bought in UnlockManager under its belongTo
 * and key. The steps run in order: onPreExecute clears the list and calls onStart, doInBackground
 * fills the list and sets success, and onPostExecute calls onSuccess or onFailure.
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

import designer.maker.quote.scopic.model.FilterItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;

public class FilterConfigLoader extends AsyncTask<Void, Void, Void> {
    private Context context;

    private List<FilterItem> items;

    private boolean filterByType;

    private LoadListener listener;

    /**
     * Worker-thread result flag. onPostExecute reads it on the UI thread, and AsyncTask guarantees
     * that read sees the value doInBackground wrote.
     */
    private boolean success;

    /**
     * When null, no purchase lookups happen and UnlockManager is left unchanged.
     */
    private com.google.android.billing.d_2 billingClient;

    public FilterConfigLoader(Context context, List<FilterItem> srcItems, boolean filterByType, com.google.android.billing.d_2 billingClient) {
        this.context = context;
        // The caller's list is filled in place from the background thread. Read it only after
        // onSuccess or onFailure.
        this.items = srcItems;
        this.filterByType = filterByType;
        this.billingClient = billingClient;
    }

    private boolean isPurchased(com.google.android.billing.e purchase) {
        // True only if a() of the given object equals BillingConfig.merchantId. A null a() makes
        // equals throw NullPointerException.
        return purchase.a().equals(BillingConfig.merchantId);
    }

    /**
     * Returns the asset's content as a UTF-8 string. On IOException it prints the trace and
     * returns null.
     */
    public String readConfigJson() {
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("filter/filter_config.json");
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
            // A JSONException anywhere in parsing sends control to the catch with success false.
            // Earlier entries already sit in the list at that point.
            JSONObject json = new JSONObject(readConfigJson());
            // fails with a JSONException when the category count is missing
            json.getInt("number_categories");
            JSONObject content = json.getJSONObject("content");
            JSONArray modelArray = content.getJSONArray("models");
            // Checked before each entry. Once cancelled, AsyncTask runs onCancelled rather than
            // onPostExecute, so the listener gets no success or failure call.
            for (int i = 0; i < modelArray.length() && !isCancelled(); i++) {
                JSONObject jsonObject = modelArray.getJSONObject(i);
                FilterItem item = new FilterItem();
                item.setKey(jsonObject.getString("key"));
                item.setName(jsonObject.getString("name"));
                item.setIcon("file:///android_asset/" + jsonObject.getString("icon"));
                item.setNumber(jsonObject.getInt("number"));
                item.setType(jsonObject.getInt("type"));
                item.setBelongTo(jsonObject.getString("belongTo"));
                item.setSku(jsonObject.getString("sku"));

                // unlock items that were already purchased
                if (billingClient != null) {
                    try {
                        // If this throws UnsupportedEncodingException, the error is printed and
                        // the item is added without being unlocked.
                        String sku = ImageFileUtils.decodeBase64(item.getSku());
                        com.google.android.billing.e purchase = billingClient.b(sku);
                        if (purchase != null && isPurchased(purchase)) {
                            UnlockManager.getInstance(context).setItemBought(item.getBelongTo(), item.getKey());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Types 68, 7 and 68 keep two items with filterByType true, and all three items
                // with it false.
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
        if (success) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears the caller's list on the UI thread before any background work, so only this run's
        // entries end up in it.
        items.clear();
        if (listener != null) {
            listener.onStart();
        }
    }
}
