/*
 * Refreshes the local quote store from the server. It downloads all categories and replaces the
 * category table with them, then downloads all English quotes and replaces the quote table. Each
 * table is cleared and refilled inside its own SQLite transaction, and QuoteDatabase debug mode is
 * on only while that transaction is open. The two requests run one after the other, and the shared
 * succeeded flag links them, so the quote table is replaced only when the category step also
 * succeeded. This task does not check whether the device is offline; a failed request simply ends
 * in onFailure.
 */
package designer.maker.quote.scopic.loader;

import android.content.Context;
import android.os.AsyncTask;

import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.model.ElementItem;
import designer.maker.quote.scopic.model.LayerItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataTask extends AsyncTask<Void, Void, Void> {

    private LoadListener listener;

    /**
     * Used only after a successful sync, to call refreshUnlocks.
     */
    private UnlockManager network;
    private QuoteDatabase database;

    /**
     * Combined across both requests. It starts false, so an IOException in the category step
     * leaves it false.
     */
    private boolean succeeded;

    public SyncDataTask(Context context) {
        this.network = UnlockManager.getInstance(context);
        this.database = QuoteDatabase.getInstance(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;

        try {
            // Same category endpoint as the category loader, but every entry is stored, with no
            // limit of 80 and no sorting.
            connection = (HttpURLConnection) new URL(BillingConfig.apiUrl + "/GetCategory/en").openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(35000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");

            String result = ImageFileUtils.readTextStream(connection.getInputStream());

            try {
                JSONObject root = new JSONObject(result);
                this.succeeded = root.getBoolean("success");

                if (this.succeeded) {
                    JSONArray array = root.getJSONArray("content");
                    // The finally below always ends this transaction and turns debug mode back
                    // off, even when parsing throws.
                    this.database.getDatabase().beginTransaction();
                    this.database.setDebugMode(true);

                    try {
                        // Emptied inside the transaction, so a failed sync keeps the old rows.
                        this.database.clearCategories();
                        for (int i = 0; i < array.length(); i++) {
                            // Cancelling stops the loop, and AsyncTask then skips onPostExecute,
                            // so no listener callback follows.
                            if (isCancelled()) {
                                break;
                            }

                            JSONObject subparse = array.getJSONObject(i);
                            LayerItem item = new LayerItem();

                            item.setCategoryId(subparse.getInt("CID"));
                            item.setTitle(subparse.getString("CName"));
                            item.setCount(subparse.getInt("CCount"));
                            item.setLanguage(subparse.getString("CLanguage"));

                            // A JSONException on any item skips setTransactionSuccessful, so
                            // endTransaction rolls back every category insert and the catch
                            // below reports failure.
                            this.database.insertCategory(item);
                        }

                        this.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        this.database.getDatabase().endTransaction();
                        this.database.setDebugMode(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error here makes the whole sync a failure, but the quote request below
                // still runs.
                this.succeeded = false;
            }
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The quote request is sent whatever happened in the category step, but its result is
        // stored only when that step succeeded.
        JSONObject parameters = new JSONObject();

        try {
            // Only English quotes are requested, matching the /en category request; the body sent
            // is {"Language":"en"}.
            parameters.put("Language", "en");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The same variable is reused; the category connection was already disconnected in the
            // finally above.
            connection = (HttpURLConnection) new URL(BillingConfig.apiUrl + "/QuotesByLanguage").openConnection();

            // Request settings must be applied before getOutputStream opens the connection,
            // because they cannot change afterwards.
            ImageFileUtils.configureJsonPost(connection);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(parameters.toString());
            writer.flush();
            writer.close();
            outputStream.close();

            // Already connected by getOutputStream, so this call is ignored.
            connection.connect();
            String result = ImageFileUtils.readTextStream(connection.getInputStream());

            try {
                JSONObject root = new JSONObject(result);
                // Success needs both this answer and the category request's.
                this.succeeded = root.getBoolean("success") && this.succeeded;

                // Example: if categories failed with an IOException, succeeded is false, so even a
                // server success here gives true && false = false. The quote table is left
                // untouched and onFailure follows.
                if (this.succeeded) {
                    JSONArray array = root.getJSONArray("content");
                    this.database.getDatabase().beginTransaction();
                    this.database.setDebugMode(true);

                    try {
                        // Like the category clear, this is undone if the transaction is not marked
                        // successful.
                        this.database.clearQuotes();
                        for (int i = 0; i < array.length(); i++) {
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

                            this.database.insertQuote(item);
                        }

                        this.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        this.database.getDatabase().endTransaction();
                        this.database.setDebugMode(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.succeeded = false;
            }
        } catch (IOException io) {
            io.printStackTrace();
            // This step sets the flag to false itself, because the category step may already have
            // set it to true.
            this.succeeded = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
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
                // Runs before onSuccess and only on this path, so it is skipped when no listener
                // is set.
                this.network.refreshUnlocks();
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
