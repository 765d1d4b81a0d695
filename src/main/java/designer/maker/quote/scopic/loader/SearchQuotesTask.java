/*
 * Runs a text search for quotes in the background, appends the matches to a caller-owned list and
 * reports start and outcome to a LoadListener on the UI thread. Online, it POSTs a JSON body
 * holding the query to the search endpoint and parses the JSON answer into ElementItem objects.
 * Offline, it passes the same query string to QuoteDatabase.searchQuotes. The body is built before
 * the connection opens, and it is written and closed before the response is read.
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

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuotesTask extends AsyncTask<Void, Void, Void> {

    private LoadListener listener;

    private UnlockManager network;
    private QuoteDatabase database;
    /**
     * Sent as is, with no trimming or length check here.
     */
    private String query;

    private List<ElementItem> quotes;
    private boolean succeeded;

    public SearchQuotesTask(Context context, String query, List<ElementItem> quotes) {
        this.network = UnlockManager.getInstance(context);
        this.database = QuoteDatabase.getInstance(context);

        this.query = query;
        this.quotes = quotes;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!this.network.isOffline()) {
            // For the query love, the body sent is {"qtext":"love"}. A null query removes the key,
            // so {} is sent.
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("qtext", this.query);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(BillingConfig.apiUrl + "/QuotesBySearch").openConnection();

                // Request settings must be applied before getOutputStream opens the connection,
                // because they can no longer change afterwards.
                ImageFileUtils.configureJsonPost(connection);
                OutputStream outputStream = connection.getOutputStream();
                // Naming UTF-8 explicitly keeps the bytes of non-ASCII search text independent of
                // the device's default charset.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(parameters.toString());
                writer.flush();
                writer.close();
                outputStream.close();

                // The connection is already open from getOutputStream, so this call is ignored.
                connection.connect();
                // An HTTP error status makes getInputStream throw an IOException, which leaves
                // succeeded false.
                String result = ImageFileUtils.readTextStream(connection.getInputStream());

                try {
                    JSONObject root = new JSONObject(result);
                    // If success is false, the list stays as it was and onFailure follows.
                    this.succeeded = root.getBoolean("success");

                    if (this.succeeded) {
                        JSONArray array = root.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            // Cancelling stops the loop, and AsyncTask skips onPostExecute, so the
                            // listener gets no final callback.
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
                            quotes.add(item);
                        }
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
            // Offline: search the local database instead
            this.succeeded = true;

            // Offline results can only come from rows already stored in QuoteDatabase.
            ArrayList<ElementItem> fetchedQuotes = this.database.searchQuotes(query);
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
        super.onPostExecute(v);
        // The listener is read here, not when the task is built, so it must be set before
        // doInBackground finishes.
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
