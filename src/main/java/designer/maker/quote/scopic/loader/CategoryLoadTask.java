/*
 * Loads quote categories in the background, appends them to a list the caller owns and reports the
 * result to a LoadListener on the UI thread. When UnlockManager says the device is online, it
 * fetches JSON from the server, keeps at most 80 entries and sorts the whole list. When offline,
 * it copies rows from QuoteDatabase without sorting. Set the listener before execute() so onStart
 * fires, and read the list only once onSuccess or onFailure arrives, because a worker thread fills
 * it.
 */
package designer.maker.quote.scopic.loader;

import android.content.Context;
import android.os.AsyncTask;

import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.model.LayerItem;
import designer.maker.quote.scopic.other.CategoryComparator;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Optional; each callback is skipped while this is null.
     */
    private LoadListener listener;

    private UnlockManager network;
    private QuoteDatabase database;

    /**
     * The caller's list is appended to, not replaced, so entries it already holds stay in it.
     */
    private List<LayerItem> categories;
    /**
     * This is false by default, so an IOException before parsing (for example, one thrown by
     * getInputStream for an HTTP error status) ends in onFailure.
     */
    private boolean succeeded;

    public CategoryLoadTask(Context context, List<LayerItem> categories) {
        this.network = UnlockManager.getInstance(context);
        this.database = QuoteDatabase.getInstance(context);
        this.categories = categories;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!this.network.isOffline()) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(BillingConfig.apiUrl + "/GetCategory/en").openConnection();
                // Timeouts are in milliseconds: 30 s to wait for data and 35 s to open the
                // connection.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(35000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");

                String result = ImageFileUtils.readTextStream(connection.getInputStream());

                try {
                    JSONObject root = new JSONObject(result);
                    // A false flag skips parsing and leaves the list as it was.
                    this.succeeded = root.getBoolean("success");

                    if (this.succeeded) {
                        JSONArray array = root.getJSONArray("content");
                        // At most the first 80 categories are taken
                        for (int i = 0; i < 80 && i < array.length(); i++) {
                            // Cancelling stops the loop early, and AsyncTask then calls
                            // onCancelled instead of onPostExecute, so the listener gets no final
                            // callback.
                            if (isCancelled()) {
                                break;
                            }

                            JSONObject subparse = array.getJSONObject(i);
                            LayerItem item = new LayerItem();

                            item.setCategoryId(subparse.getInt("CID"));
                            item.setTitle(subparse.getString("CName"));
                            item.setCount(subparse.getInt("CCount"));
                            item.setLanguage(subparse.getString("CLanguage"));

                            this.categories.add(item);
                        }

                        // The sort covers the whole list, including entries the caller put there
                        // before the task ran.
                        Collections.sort(this.categories, new CategoryComparator());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            // Offline: read the categories from the local database
            this.succeeded = true;

            // A null result adds nothing, but the task still reports success.
            ArrayList<LayerItem> fetchedCategories = this.database.getCategories();
            if (fetchedCategories != null) {
                categories.addAll(fetchedCategories);
            }
        }
        return null;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (listener != null) {
            if (this.succeeded) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

}
