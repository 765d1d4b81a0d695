/*
 * Fetches the quotes of one category in the background, appends them to a caller-owned list and
 * tells a LoadListener on the UI thread whether it worked. Online, it sends a GET with the
 * category id in the URL path and copies every entry of the returned array. Offline, it copies the
 * rows QuoteDatabase returns for that id. There is no item limit and no sorting, so new quotes
 * follow whatever the list already held, in server or database order.
 */
package designer.maker.quote.scopic.loader;

import android.content.Context;
import android.os.AsyncTask;

import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.model.ElementItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryQuotesTask extends AsyncTask<Void, Void, Void> {

    private LoadListener listener;

    private UnlockManager network;
    private QuoteDatabase database;

    /**
     * Used in the URL path when online and passed to the database query when offline; it is not
     * checked here.
     */
    private int categoryId;
    private List<ElementItem> quotes;
    private boolean succeeded;

    public CategoryQuotesTask(Context context, int categoryId, List<ElementItem> quotes) {
        this.network = UnlockManager.getInstance(context);
        this.database = QuoteDatabase.getInstance(context);

        this.categoryId = categoryId;
        this.quotes = quotes;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!this.network.isOffline()) {
            HttpURLConnection connection = null;
            try {
                // For categoryId 12, the request path ends in /GetQuotesByCategory/12.
                connection = (HttpURLConnection) new URL(BillingConfig.apiUrl + "/GetQuotesByCategory/" + this.categoryId).openConnection();
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(35000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");

                // HttpURLConnection throws an IOException here for error statuses, which leaves
                // succeeded false and leads to onFailure.
                String result = ImageFileUtils.readTextStream(connection.getInputStream());

                try {
                    JSONObject root = new JSONObject(result);
                    // This is set before the items are parsed; a field missing mid-array turns it
                    // back to false in the catch below.
                    this.succeeded = root.getBoolean("success");

                    if (this.succeeded) {
                        JSONArray array = root.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            // Cancelling stops the loop, and AsyncTask then runs onCancelled
                            // instead of onPostExecute, so no listener callback follows.
                            if (isCancelled()) {
                                break;
                            }

                            JSONObject subparse = array.getJSONObject(i);
                            ElementItem item = new ElementItem();

                            item.setQuoteId(subparse.getInt("QID"));
                            item.setCategoryId(subparse.getInt("QCID"));
                            item.setTag(subparse.getString("QTag"));
                            item.setAuthor(subparse.getString("QAuthor"));
                            item.setContent(subparse.getString("QContent"));
                            item.setCategoryName(subparse.getString("QCategory"));
                            item.setLanguage(subparse.getString("QLanguage"));
                            // Items are added one at a time, so a parse error partway through
                            // leaves the earlier ones in the list even though onFailure is
                            // reported.
                            this.quotes.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.succeeded = false;
                }
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            // Offline: read the quotes from the local database
            this.succeeded = true;

            // A null result adds nothing, but the task still reports success.
            ArrayList<ElementItem> fetchedQuotes = this.database.getQuotesByCategory(categoryId);
            if (fetchedQuotes != null) {
                quotes.addAll(fetchedQuotes);
            }
        }
        return null;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The callback is chosen only from succeeded; the listener reads the list itself.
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
