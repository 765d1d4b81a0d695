/*
 * Checks quote browsing, search and the offline database through MainActivity and the loader
 * tasks, against the local quote server or a second canned HTTP server. editor() builds an
 * activity and waits for a text sticker, which is where tapped quotes end up. The loader tasks are
 * run directly through run(), which attaches a LoadListener by reflection and waits for success or
 * failure. answerWith changes the static API URL to a canned server, so anything run after it in
 * the same test talks to that server. tearDown stops both servers and clears recorded billing
 * purchases.
 */
package designer.maker.quote.scopic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.billing.b_2;
import com.sun.net.httpserver.HttpServer;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.TextStickerView;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.loader.CategoryLoadTask;
import designer.maker.quote.scopic.loader.CategoryQuotesTask;
import designer.maker.quote.scopic.loader.SearchQuotesTask;
import designer.maker.quote.scopic.loader.SyncDataTask;
import designer.maker.quote.scopic.model.LayerItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.QuoteServer;

import static designer.maker.quote.scopic.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {
    private QuoteServer server;
    /**
     * Created only by answerWith; tearDown stops it when present.
     */
    private HttpServer canned;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        if (canned != null) {
            canned.stop(0);
        }
        // Clears purchases recorded on b_2 so a bought pack does not carry into the next test.
        b_2.clearPurchases();
    }

    /**
     * Chooses a 1:1 canvas and waits until the last canvas child is a TextStickerView, the view
     * the quote tests read.
     */
    private static MainActivity editor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutRatio11).performClick();
        ViewGroup canvas = main.findViewById(R.id.layoutCanvas);
        TestSupport.waitFor(() -> canvas.getChildAt(canvas.getChildCount() - 1) instanceof TextStickerView);
        return main;
    }

    private static TextStickerView sticker(MainActivity main) {
        ViewGroup canvas = main.findViewById(R.id.layoutCanvas);
        return (TextStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            all.add(text(list, i, id));
        }
        return all;
    }

    private static int count(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    private static View search(MainActivity main) {
        main.findViewById(R.id.btnActionSearch).performClick();
        TestSupport.idle();
        return main.getSupportFragmentManager().findFragmentByTag("search").getView();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Compares the row's background colour with the chosen-category colour; the cast requires a
     * ColorDrawable background.
     */
    private static boolean chosen(View row) {
        return ((ColorDrawable) row.getBackground()).getColor() == row.getContext().getColor(R.color.colorBGQuoteCategoryChosen);
    }

    private static void loaded(View root) throws Exception {
        View loading = root.findViewById(R.id.layout_loading);
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    /** Points the quote API at a server giving this answer under path (404 elsewhere), which the stand-in never gives. */
    private void answerWith(String path, String answer) throws Exception {
        byte[] body = answer.getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back below to build the URL.
        canned = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        canned.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        // apiUrl is static, so every later request in this test goes to the canned server.
        BillingConfig.apiUrl = "http://localhost:" + canned.getAddress().getPort() + "/api";
    }

    /**
     * setListener is looked up by reflection because AsyncTask does not declare it; the
     * one-element array carries the outcome out of the callbacks, and onStart leaves it null so
     * waiting continues.
     */
    private static String run(AsyncTask<Void, Void, Void> task) throws Exception {
        String[] result = {null};
        task.getClass().getMethod("setListener", LoadListener.class).invoke(task, new LoadListener() {
            public void onStart() { }
            public void onSuccess() { result[0] = "success"; }
            public void onFailure() { result[0] = "failure"; }
        });
        task.execute();
        TestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void browseCategoriesAndPutQuoteOnSticker() throws Exception {
        MainActivity main = editor();
        View panel = main.findViewById(R.id.panelQuotes);
        RecyclerView categories = panel.findViewById(R.id.rvQuoteCategory);
        loaded(panel);
        // Categories are listed alphabetically, so Love sits at index 2.
        assertEquals(Arrays.asList("Friendship", "Life", "Love", "Success", "Wisdom"), texts(categories, R.id.tvCategoryName));

        row(categories, 2).performClick();
        assertEquals("Love", ((TextView) panel.findViewById(R.id.tvNameCategory)).getText().toString());
        RecyclerView quotes = panel.findViewById(R.id.rvQuotes);
        loaded(panel);
        assertEquals(3, count(panel, R.id.rvQuotes));
        assertEquals("Mira Holt", text(quotes, 0, R.id.tvQuoteAuthor));
        // The tapped category row is highlighted, and tapping a quote highlights only that row and
        // puts its text on the sticker.
        assertTrue(chosen(row(categories, 2)));

        row(quotes, 1).performClick();
        TestSupport.idle();
        assertTrue(chosen(row(quotes, 1)));
        assertFalse(chosen(row(quotes, 0)));
        assertEquals("To love well is to listen more than you speak.", sticker(main).getText());
    }

    @Test
    public void failureViewThenRefreshThenRandomCategory() throws Exception {
        // The server is stopped before the editor is built, so the first category load fails and
        // shows the failure layout.
        server.stop();
        MainActivity main = editor();
        View panel = main.findViewById(R.id.panelQuotes);
        loaded(panel);
        assertTrue(shown(panel, R.id.layoutLoadFailed));
        // With zero categories loaded, random picks nothing and the failure layout stays.
        panel.findViewById(R.id.btnActionRandom).performClick();
        RecyclerView categories = panel.findViewById(R.id.rvQuoteCategory);
        assertEquals(0, categories.getAdapter().getItemCount());
        assertTrue(shown(panel, R.id.layoutLoadFailed));

        server = TestSupport.startServer();
        panel.findViewById(R.id.btnRefresh).performClick();
        loaded(panel);
        assertEquals(5, categories.getAdapter().getItemCount());
        assertFalse(shown(panel, R.id.layoutLoadFailed));

        // A failing category load also shows the failure layout; Refresh then reloads both the
        // categories and the chosen category's quotes, Friendship at row 0.
        server.stop();
        row(categories, 0).performClick();
        loaded(panel);
        assertTrue(shown(panel, R.id.layoutLoadFailed));
        server = TestSupport.startServer();
        panel.findViewById(R.id.btnRefresh).performClick();
        loaded(panel);
        assertEquals(Arrays.asList("Friendship", "Life", "Love", "Success", "Wisdom"), texts(categories, R.id.tvCategoryName));
        assertFalse(shown(panel, R.id.layoutLoadFailed));
        assertEquals("Ada Winslow", text(panel.findViewById(R.id.rvQuotes), 0, R.id.tvQuoteAuthor));

        TextView name = panel.findViewById(R.id.tvNameCategory);
        // Random choice is repeated, up to 200 times, until Wisdom is picked; it is row 4 and
        // holds four quotes.
        for (int i = 0; i < 200 && !name.getText().toString().equals("Wisdom"); i++) {
            panel.findViewById(R.id.btnActionRandom).performClick();
            loaded(panel);
        }
        assertTrue(chosen(categories.findViewHolderForAdapterPosition(4).itemView));
        assertEquals(4, count(panel, R.id.rvQuotes));
    }

    @Test
    public void searchRecordsHistoryListsMatchesAndPutsTappedQuoteOnSticker() throws Exception {
        MainActivity main = editor();
        View view = search(main);
        // The search fragment is attached inside layoutRoot.
        assertEquals(R.id.layoutRoot, ((View) view.getParent()).getId());
        EditText input = view.findViewById(R.id.edtSearch);
        RecyclerView history = view.findViewById(R.id.rvSearchHistory), results = view.findViewById(R.id.rvQuotes);
        // Searching with nothing typed shows an Empty! toast and records no history.
        view.findViewById(R.id.btnSearch).performClick();
        assertEquals("Empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, history.getAdapter().getItemCount());
        assertFalse(shown(view, R.id.btnClearSearchHistory));

        // Searches love, life, love, life leave history as life, love: a repeated keyword moves to
        // the top instead of being added again.
        for (String keyword : new String[]{"love", "life", "love", "life"}) {
            // Advances the main looper's clock by a second before each search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            input.setText(keyword);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            loaded(view);
        }
        assertEquals(Arrays.asList("life", "love"), texts(history, R.id.tvKeyword));
        assertEquals(2, results.getAdapter().getItemCount());
        assertTrue(shown(view, R.id.btnClearSearchHistory));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping love in the history reruns it and moves it back to the top; all five results
        // contain love in any case.
        row(history, 1).performClick();
        loaded(view);
        assertEquals(Arrays.asList("love", "life"), texts(history, R.id.tvKeyword));
        List<String> found = texts(results, R.id.tvQuoteText);
        assertEquals(5, found.size());
        for (String quote : found) {
            assertTrue(quote, quote.toLowerCase().contains("love"));
        }
        view.findViewById(R.id.btnClearSearchHistory).performClick();
        TestSupport.idle();
        assertEquals(0, history.getAdapter().getItemCount());
        assertFalse(shown(view, R.id.btnClearSearchHistory));

        // Tapping a result closes the search fragment and puts that quote on the sticker.
        row(results, 0).performClick();
        TestSupport.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("search"));
        assertEquals(found.get(0), sticker(main).getText());
        view = search(main);
        ((EditText) view.findViewById(R.id.edtSearch)).setText("love");
        view.findViewById(R.id.btnSearch).performClick();
        loaded(view);
        results = view.findViewById(R.id.rvQuotes);
        row(results, 0);
        // Clearing the search empties the result list.
        view.findViewById(R.id.btnClearSearch).performClick();
        assertNull(results.findViewHolderForAdapterPosition(0));
        view.findViewById(R.id.btnBack).performClick();
        TestSupport.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("search"));
    }

    @Test
    public void boughtQuotePackSyncsDatabaseThatTasksReadOffline() throws Exception {
        MainActivity main = editor();
        main.findViewById(R.id.btnActionStore).performClick();
        TestSupport.idle();
        // The purchase is recorded on the billing class before Buy is tapped; the test then waits
        // for the quote data sync to finish.
        b_2.recordPurchase(BillingConfig.buyQuote, BillingConfig.merchantId);
        main.getSupportFragmentManager().findFragmentByTag("store").getView().findViewById(R.id.btnBuyQuote).performClick();
        TestSupport.waitFor(UnlockManager.getInstance(app)::isDataSynced);

        // With the server down a fresh sync fails, and with no active network the new editor still
        // lists five categories from the synced database.
        server.stop();
        assertEquals("failure", run(new SyncDataTask(app)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = editor();
        View panel = main.findViewById(R.id.panelQuotes);
        loaded(panel);
        RecyclerView categories = panel.findViewById(R.id.rvQuoteCategory);
        List<String> names = texts(categories, R.id.tvCategoryName);
        assertEquals(5, names.size());
        row(categories, names.indexOf("Wisdom")).performClick();
        loaded(panel);
        assertEquals(4, count(panel, R.id.rvQuotes));
        assertEquals("Elias Marsh", text(panel.findViewById(R.id.rvQuotes), 0, R.id.tvQuoteAuthor));

        View search = search(main);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("LOVE");
        search.findViewById(R.id.btnSearch).performClick();
        loaded(search);
        assertEquals(5, count(search, R.id.rvQuotes));
    }

    @Test
    public void categoryLoadTakesFirst80SortedIgnoringCase() throws Exception {
        // 81 categories, i = 0..80, named q or Q by parity plus 180 - i: q180, Q179, ... q100.
        // Only the first 80 received are kept (q100 is dropped), then sorted ignoring case, so
        // Q101 comes first, q102 second and q180 last.
        StringBuilder body = new StringBuilder("{\"success\":true,\"content\":[");
        for (int i = 0; i <= 80; i++) {
            body.append(i == 0 ? "" : ",").append("{\"CID\":").append(i).append(",\"CName\":\"").append(i % 2 == 0 ? "q" : "Q")
                    .append(180 - i).append("\",\"CCount\":1,\"CLanguage\":\"en\"}");
        }
        answerWith("/", body.append("]}").toString());
        List<LayerItem> list = new ArrayList<>();
        assertEquals("success", run(new CategoryLoadTask(app, list)));
        assertEquals(80, list.size());
        assertEquals("Q101", list.get(0).getTitle());
        assertEquals("q102", list.get(1).getTitle());
        assertEquals("q180", list.get(79).getTitle());
    }

    @Test
    public void unsuccessfulAnswersAndErrorStatusesReportFailure() throws Exception {
        // An answer with success false makes every task report failure.
        answerWith("/", "{\"success\":false,\"content\":[]}");
        for (AsyncTask<Void, Void, Void> task : tasks()) {
            assertEquals("failure", run(task));
        }
        canned.stop(0);
        // Only the QuotesByLanguage path answers; every other path gets 404, so the sync fails.
        answerWith("/api/QuotesByLanguage", "{\"success\":true,\"content\":[{\"QID\":1,\"QCID\":1,\"QTag\":\"t\","
                + "\"QAuthor\":\"A\",\"QContent\":\"Q\",\"QCategory\":\"C\",\"QLanguage\":\"en\"}]}");
        assertEquals("failure", run(new SyncDataTask(app)));
        // Points the API at the local server's files path, where these requests must fail too, and
        // the data never counts as synced.
        TestSupport.pointAt("http://localhost:" + server.port() + "/files");
        for (AsyncTask<Void, Void, Void> task : tasks()) {
            assertEquals("failure", run(task));
        }
        assertFalse(UnlockManager.getInstance(app).isDataSynced());
    }

    /**
     * Fresh task objects on each call, because an AsyncTask instance can be executed only once.
     */
    private List<AsyncTask<Void, Void, Void>> tasks() {
        return Arrays.asList(new CategoryLoadTask(app, new ArrayList<>()), new CategoryQuotesTask(app, 1, new ArrayList<>()),
                new SearchQuotesTask(app, "love", new ArrayList<>()), new SyncDataTask(app));
    }
}
