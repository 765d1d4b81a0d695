/*
 * Exercises the in-app store and its unlock rules in MainActivity, against the billing helper b_2
 * and a local QuoteServer. Each test resets the QuoteDatabase singleton and b_2's recorded
 * purchases, enters the editor with the 1:1 ratio, and keeps the UnlockManager singleton for its
 * checks. A purchase exists only once a test records it, so an unpaid tap must unlock nothing. The
 * helpers open the store, tap its buttons, and read its views, dialogs and row overlays, idling
 * the main looper each time so that posted billing answers and fragment changes are applied before
 * any assert.
 */
package designer.maker.quote.scopic;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.billing.b_2;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.other.UnlockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.QuoteServer;

import static designer.maker.quote.scopic.TestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private QuoteServer server;
    private MainActivity main;
    private UnlockManager unlock;
    /**
     * Root view of the fragment tagged "store", set by openStore or directly by a test; tap, text,
     * shown and details all read it, so it must be set before they are used.
     */
    private View store;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // b_2 keeps purchases in a static map, so they are cleared here and again in tearDown to
        // keep one test's purchases out of the next.
        b_2.clearPurchases();
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picking 1:1 closes the ratio picker, which must be gone before the editor panels take
        // clicks.
        main.findViewById(R.id.layoutRatio11).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ratio") == null);
        unlock = UnlockManager.getInstance(main);
    }

    @After
    public void tearDown() {
        server.stop();
        b_2.clearPurchases();
    }

    /**
     * Records each sku with BillingConfig.merchantId as its payload, the payload these tests
     * expect the app to accept.
     */
    private static void buy(String... skus) {
        for (String sku : skus) {
            b_2.recordPurchase(sku, BillingConfig.merchantId);
        }
    }

    private void openStore() {
        // The store button is looked up inside panelQuotes; after idle the "store" fragment has
        // been added and its view is kept in store.
        main.findViewById(R.id.panelQuotes).findViewById(R.id.btnActionStore).performClick();
        TestSupport.idle();
        store = main.getSupportFragmentManager().findFragmentByTag("store").getView();
    }

    private void tap(int id) {
        store.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Gives null once the latest dialog is dismissed; getLatestDialog is null before any dialog
     * has been shown, so this must follow a tap that opens one.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString() : null;
    }

    private String text(int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return store.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The old adapter is captured before the tap because the same list view is reused for every
     * pack. The wait ends when a new adapter is set and every item has a row, so callers can click
     * children by index.
     */
    private RecyclerView details(int button) throws Exception {
        RecyclerView items = store.findViewById(R.id.rvListItem);
        RecyclerView.Adapter<?> before = items.getAdapter();
        tap(button);
        TestSupport.waitFor(() -> items.getAdapter() != before && items.getChildCount() == items.getAdapter().getItemCount());
        return items;
    }

    /** Taps the first item: its buy label, then its two previews from the server stand-in. */
    private void preview(RecyclerView items, String label) throws Exception {
        RecyclerView previews = store.findViewById(R.id.rvListPreview);
        RecyclerView.Adapter<?> before = previews.getAdapter();
        // The buy label is checked after a plain idle, while the previews load from the server, so
        // the wait then requires a new adapter with two rows and the second row's image set.
        items.getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals(label, text(R.id.btnBuyItem));
        TestSupport.waitFor(() -> previews.getAdapter() != before && previews.getChildCount() == 2
                && ((ImageView) previews.getChildAt(1).findViewById(R.id.imgvItem)).getDrawable() != null);
    }

    @Test
    public void storeOpensFromQuotesTabAndUnpaidBuysUnlockNothingThenCloses() throws Exception {
        openStore();
        // Nothing is recorded, so the quote and all purchases get a failed answer and unlock
        // nothing; the all button keeps its unpaid label.
        tap(R.id.btnBuyQuote);
        tap(R.id.btnBuyAll);
        assertFalse(unlock.isQuoteBought() || unlock.isAllBought() || shown(R.id.tvBoughtQuote));
        assertEquals("Buy everything", text(R.id.btnBuyAll));
        // An unowned pack opens its details page rather than buying. Back closes that page, and
        // close removes the store without leaving a back-stack entry.
        tap(R.id.btnBuyBackground);
        assertTrue(shown(R.id.layoutStoreDetails));
        tap(R.id.btnBack);
        tap(R.id.btnClose);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("store"));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void lockedBackgroundAndPremiumDialogOpenTheStore() throws Exception {
        main.findViewById(R.id.tabBackground).performClick();
        RecyclerView backgrounds = main.findViewById(R.id.panelBackground).findViewById(R.id.rvBackgroundCategory);
        // Category 2 is the locked one, so clicking it opens the store.
        TestSupport.waitFor(() -> backgrounds.getChildCount() == 3);
        backgrounds.getChildAt(2).performClick();
        TestSupport.idle();
        store = main.getSupportFragmentManager().findFragmentByTag("store").getView();
        tap(R.id.btnClose);
        main.findViewById(R.id.tabFilter).performClick();
        RecyclerView filters = main.findViewById(R.id.panelFilter).findViewById(R.id.rvFilterCategories);
        TestSupport.waitFor(() -> filters.getAdapter().getItemCount() == 3);
        // Position 2 may not be laid out yet, so the list is scrolled and the test waits for its
        // holder before clicking.
        filters.scrollToPosition(2);
        TestSupport.waitFor(() -> filters.findViewHolderForAdapterPosition(2) != null);
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        // OK in the premium dialog raised by the locked filter is the second way into the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("store") != null);
    }

    @Test
    public void ownedPacksShowBoughtAndRefreshTheEditorPanels() throws Exception {
        main.findViewById(R.id.tabBackground).performClick();
        RecyclerView backgrounds = main.findViewById(R.id.panelBackground).findViewById(R.id.rvBackgroundCategory);
        TestSupport.waitFor(() -> backgrounds.getChildCount() == 3);
        // The lock is checked before any purchase so the final download icon proves the editor
        // panel was refreshed after the store synced.
        assertEquals(R.drawable.ic_lock, overlay(backgrounds, 2));
        buy(BillingConfig.buyQuote, BillingConfig.buyBackground, BillingConfig.buyLayer, BillingConfig.buyEffect);
        openStore();
        // Opening the store with packs owned starts a data sync; the loading layer is expected to
        // hide once isDataSynced is true.
        TestSupport.waitFor(() -> unlock.isDataSynced() && !shown(R.id.layout_loading));
        assertTrue(unlock.isQuoteBought() && unlock.isBackgroundBought() && unlock.isLayerBought() && unlock.isEffectBought());
        int clicked = main.getColor(R.color.colorClicked);
        for (int[] pack : new int[][]{{R.id.btnBuyQuote, R.id.tvBoughtQuote}, {R.id.btnBuyBackground, R.id.tvBoughtBackground},
                {R.id.btnBuyLayer, R.id.tvBoughtLayer}, {R.id.btnBuyEffect, R.id.tvBoughtEffect}}) {
            assertTrue(shown(pack[1]));
            // Owned pack buttons take the colorClicked background, and a tap only shows the
            // already-bought dialog. That dialog is dismissed so that message reads the next one.
            assertEquals(clicked, ((ColorDrawable) store.findViewById(pack[0]).getBackground()).getColor());
            tap(pack[0]);
            assertEquals("You've bought it already!", message());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(shown(R.id.layoutStoreDetails));
        assertEquals(R.drawable.ic_download, overlay(backgrounds, 2));
    }

    @Test
    public void allSkipsThePacksAndSyncsQuotesUntilOneSucceeds() throws Exception {
        // The all purchase is expected to stand on its own: the background flag stays false, yet
        // every pack answers as already bought.
        buy(BillingConfig.buyAll, BillingConfig.buyBackground);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are captured in tasks instead of being run, so the test decides when each
        // sync runs and can count how many were queued.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The API is pointed at localhost port 1, where the test expects the connection to fail.
        TestSupport.pointAt("http://localhost:1");
        openStore();
        assertTrue(unlock.isAllBought());
        assertFalse(unlock.isBackgroundBought() || shown(R.id.tvBoughtBackground));
        assertEquals(main.getString(R.string.bought_all_message), text(R.id.btnBuyAll));
        tap(R.id.btnBuyAll);
        assertEquals("You've bought all already!", message());
        tap(R.id.btnBuyBackground);
        assertEquals("You've bought it already!", message());
        assertTrue(shown(R.id.layout_loading));
        assertEquals(1, tasks.size());
        // Running the captured sync gives the "Failed!" toast, hides the loading layer and leaves
        // the data unsynced, so the next opening must queue a new sync.
        tasks.remove(0).run();
        TestSupport.idle();
        assertEquals("Failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.layout_loading) || unlock.isDataSynced());

        tap(R.id.btnClose);
        // Pointing back at the real server port lets the second sync succeed and fill the
        // database's categories.
        TestSupport.pointAt("http://localhost:" + server.port());
        openStore();
        tasks.remove(0).run();
        TestSupport.idle();
        assertTrue(unlock.isDataSynced());
        assertFalse(QuoteDatabase.getInstance(main).getCategories().isEmpty());

        tap(R.id.btnClose);
        openStore();
        // Once synced, reopening the store queues no task and shows no loading layer.
        assertTrue(tasks.isEmpty());
        assertFalse(shown(R.id.layout_loading));
    }

    @Test
    public void purchaseAnswersDispatchBySku() throws Exception {
        openStore();
        // The purchase is recorded after the store opened, so only the purchase answer, applied
        // according to the sku it names, can mark the quote pack bought.
        buy(BillingConfig.buyQuote);
        tap(R.id.btnBuyQuote);
        assertTrue(unlock.isQuoteBought() && shown(R.id.tvBoughtQuote));
        TestSupport.waitFor(() -> unlock.isDataSynced());
        int[][] packs = {{R.id.btnBuyBackground, R.id.tvBoughtBackground}, {R.id.btnBuyLayer, R.id.tvBoughtLayer},
                {R.id.btnBuyEffect, R.id.tvBoughtEffect}};
        // Each pack's details page offers btnBuyIt, which buys the whole pack, shows its bought
        // mark and closes the page.
        buy(BillingConfig.buyBackground, BillingConfig.buyLayer, BillingConfig.buyEffect);
        for (int[] pack : packs) {
            details(pack[0]);
            tap(R.id.btnBuyIt);
            assertTrue(shown(pack[1]));
            assertFalse(shown(R.id.layoutStoreDetails));
        }
        assertTrue(unlock.isBackgroundBought() && unlock.isLayerBought() && unlock.isEffectBought());
        buy(BillingConfig.buyAll);
        // Buying all last switches the all button to its bought label.
        tap(R.id.btnBuyAll);
        assertTrue(unlock.isAllBought());
        assertEquals(main.getString(R.string.bought_all_message), text(R.id.btnBuyAll));
    }

    @Test
    public void paidItemsListPreviewAndBuyOneByOne() throws Exception {
        // The backgrounds panel is opened first so its category row can be checked again after the
        // store closes.
        main.findViewById(R.id.tabBackground).performClick();
        RecyclerView backgrounds = main.findViewById(R.id.panelBackground).findViewById(R.id.rvBackgroundCategory);
        TestSupport.waitFor(() -> backgrounds.getChildCount() == 3);
        openStore();
        RecyclerView items = details(R.id.btnBuyBackground);
        assertEquals("Buy All Background", text(R.id.btnBuyIt));
        assertEquals(1, items.getChildCount());
        assertEquals(R.drawable.ic_lock, overlay(items, 0));
        preview(items, "Buy OCEAN ~ 0.99$");
        // Without a recorded purchase the item stays locked. After recording background_ocean, the
        // same tap unlocks it as isItemBought("background", "ocean"), hides the buy button and
        // swaps the lock for the download icon.
        tap(R.id.btnBuyItem);
        assertFalse(unlock.isItemBought("background", "ocean"));
        buy("background_ocean");
        tap(R.id.btnBuyItem);
        assertTrue(unlock.isItemBought("background", "ocean"));
        assertFalse(shown(R.id.btnBuyItem));
        TestSupport.idle();
        assertEquals(R.drawable.ic_download, overlay(items, 0));

        tap(R.id.btnBack);
        // The layer pack's first item previews with its own price label; nothing is bought.
        preview(details(R.id.btnBuyLayer), "Buy GRAIN ~ 0.99$");

        tap(R.id.btnBack);
        items = details(R.id.btnBuyEffect);
        assertEquals(R.drawable.ic_lock, overlay(items, 0));
        // For effects, clicking a locked row with its purchase recorded unlocks it straight away,
        // leaving no overlay at all (0) instead of a download icon.
        buy("effect_vintage");
        items.getChildAt(0).performClick();
        TestSupport.idle();
        assertTrue(unlock.isItemBought("effect", "vintage"));
        assertEquals(0, overlay(items, 0));
        tap(R.id.btnBack);
        tap(R.id.btnClose);
        // The editor's background category 2 now shows the download icon, so the item purchase
        // refreshed that panel.
        assertEquals(R.drawable.ic_download, overlay(backgrounds, 2));
    }

    @Test
    public void foreignPayloadUnlocksNothing() throws Exception {
        for (String sku : new String[]{BillingConfig.buyAll, BillingConfig.buyBackground, "background_ocean"}) {
            // The payload here is not BillingConfig.merchantId, and the test expects these
            // purchases to count as unbought both at sync and when buying.
            b_2.recordPurchase(sku, "someone.else");
        }
        openStore();
        assertFalse(unlock.isAllBought() || unlock.isBackgroundBought() || shown(R.id.tvBoughtBackground));
        RecyclerView items = details(R.id.btnBuyBackground);
        assertEquals(R.drawable.ic_lock, overlay(items, 0));
        tap(R.id.btnBuyIt);
        assertFalse(unlock.isBackgroundBought() || unlock.isItemBought("background", "ocean"));
    }
}
