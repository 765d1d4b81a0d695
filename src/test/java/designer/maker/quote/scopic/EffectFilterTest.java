/*
 * Drives the editor's Effect and Filter tabs end to end under Robolectric, against the local quote
 * server started for each test. Every test starts from a fresh database and a 1:1 canvas, then
 * uses openTab to reach a panel whose category list has finished loading. GPUImage rendering is
 * replaced by a bitmap copy, so a finished effect shows up as a new bitmap object on the
 * background view. Purchases are simulated through UnlockManager, and downloads run by feeding
 * recorded service intents to a DownloadService built by hand.
 */
package designer.maker.quote.scopic;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.loader.ImageProcessTask;
import designer.maker.quote.scopic.other.DownloadService;
import designer.maker.quote.scopic.other.ProcessListener;
import designer.maker.quote.scopic.other.UnlockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import server.QuoteServer;

import static designer.maker.quote.scopic.TestSupport.marked;
import static designer.maker.quote.scopic.TestSupport.overlay;
import static designer.maker.quote.scopic.TestSupport.row;
import static designer.maker.quote.scopic.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the GPUImage shadow and instruments the gpuimage package; the shadow only takes effect
 * on classes Robolectric instruments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectFilterTest.ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EffectFilterTest {
    /** Robolectric has no OpenGL: the render hands back a copy, everything around it runs. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        /**
         * The copy is always a new object, so a test can tell a render finished by checking that
         * the shown bitmap is no longer the same reference as before.
         */
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private QuoteServer server;
    private MainActivity main;
    private View panel;
    private RecyclerView categories;
    /**
     * Only the download test sets this; tearDown destroys it when present so the service does not
     * outlive the test.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declares OpenGL ES 2.0 support on the activity manager; it is set after setup(), so it
        // affects later queries rather than activity start-up.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(main.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
        TestSupport.idle();
        // Every test works on a 1:1 canvas.
        main.findViewById(R.id.layoutRatio11).performClick();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /**
     * Waits until the category adapter holds exactly three items, then settles; callers' row
     * indices rely on that loaded count.
     */
    private void openTab(int tab, int panelId, int listId) throws Exception {
        main.findViewById(tab).performClick();
        panel = main.findViewById(panelId);
        categories = panel.findViewById(listId);
        TestSupport.waitFor(() -> categories.getAdapter().getItemCount() == 3);
        settle();
    }

    /**
     * Chooses the first background of the first category, which gives the editor the source
     * picture that effects need.
     */
    private void pickPicture() throws Exception {
        openTab(R.id.tabBackground, R.id.panelBackground, R.id.rvBackgroundCategory);
        row(categories, 0).performClick();
        settle();
        row(panel.findViewById(R.id.rvBackgrounds), 0).performClick();
    }

    private static String latestDialog(int textId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    private Bitmap shown(int imageId) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(imageId)).getDrawable()).getBitmap();
    }

    private int visibility(int id) {
        return panel.findViewById(id).getVisibility();
    }

    /**
     * Opens the category at position and waits until the thumbnail list has count items and the
     * loading layout is gone, so callers never see a half-built list.
     */
    private RecyclerView thumbnails(int position, int count) throws Exception {
        row(categories, position).performClick();
        settle();
        RecyclerView list = panel.findViewById(R.id.rvEffects);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count && visibility(R.id.layout_loading) == View.GONE);
        assertEquals(View.VISIBLE, visibility(R.id.layoutEffects));
        return list;
    }

    /**
     * Clears the stored unlock state first, so the single purchase passed in is the only one in
     * force when the activity refreshes.
     */
    private void buyOnly(Runnable purchase) {
        main.getSharedPreferences("unlock_state", 0).edit().clear().commit();
        purchase.run();
        main.refreshPurchaseState();
    }

    @Test
    public void tappedEffectRendersOnThePictureAndNoneClearsIt() throws Exception {
        pickPicture();
        openTab(R.id.tabEffect, R.id.panelEffect, R.id.rvEffectCategories);
        // Row 1 is WARM TONE; with the thumbnails call below it yields three thumbnails.
        assertEquals("WARM TONE", ((TextView) row(categories, 1).findViewById(R.id.tvNameItem)).getText().toString());
        RecyclerView thumbnails = thumbnails(1, 3);
        Bitmap source = main.getSourceImage();
        row(thumbnails, 0).performClick();
        // Relies on the shadow's copy: the first render replaces the source reference on the
        // background view.
        TestSupport.waitFor(() -> shown(R.id.imgvBackground) != source);
        Bitmap first = shown(R.id.imgvBackground);
        assertTrue(marked(thumbnails, 0));
        row(thumbnails, 2).performClick();
        TestSupport.waitFor(() -> shown(R.id.imgvBackground) != first);
        assertFalse(marked(thumbnails, 0));
        assertTrue(marked(thumbnails, 2));
        // Effects change only the displayed bitmap; the source image object stays the same, and
        // the canvas alpha stays at 1.
        assertSame(source, main.getSourceImage());
        assertEquals(1f, main.findViewById(R.id.layoutCanvas).getAlpha(), 0);
        // Row 0 clears the effect: the exact source object is shown again and the thumbnail panel
        // is hidden.
        row(categories, 0).performClick();
        assertSame(source, shown(R.id.imgvBackground));
        assertNotEquals(View.VISIBLE, visibility(R.id.layoutEffects));
    }

    @Test
    public void anUnfinishedThumbnailBuildGivesWayToTheNextOne() throws Exception {
        pickPicture();
        openTab(R.id.tabEffect, R.id.panelEffect, R.id.rvEffectCategories);
        List<Runnable> builds = new ArrayList<>();
        // Queued thumbnail builds are collected here instead of being run, so two can be pending
        // at once.
        ShadowPausedAsyncTask.overrideExecutor(builds::add);
        row(categories, 1).performClick();
        settle();
        // Going back and reopening the same category queues a second build while the first has not
        // started.
        panel.findViewById(R.id.btnBackToEffectCategory).performClick();
        row(categories, 1).performClick();
        settle();
        // Running both builds in order must leave three thumbnails, not six, so the earlier build
        // does not add to the list the later one fills.
        assertEquals(2, builds.size());
        for (Runnable build : builds) {
            build.run();
            TestSupport.idle();
        }
        assertEquals(3, ((RecyclerView) panel.findViewById(R.id.rvEffects)).getAdapter().getItemCount());
    }

    @Test
    public void effectsNeedAPictureAndPaidOnesAPurchase() throws Exception {
        openTab(R.id.tabEffect, R.id.panelEffect, R.id.rvEffectCategories);
        String refusal = main.getString(R.string.efect_not_support_message);
        // With no picture set, an effect category is refused with a message dialog.
        row(categories, 1).performClick();
        assertEquals(refusal, latestDialog(R.id.tvMessage));
        ShadowDialog.getLatestDialog().dismiss();
        // A gradient background still counts as no picture, so the same refusal appears.
        main.findViewById(R.id.panelBackground).findViewById(R.id.btnApplyGradient).performClick();
        row(categories, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(refusal, latestDialog(R.id.tvMessage));
        ShadowDialog.getLatestDialog().dismiss();
        File photo = new File(main.getFilesDir(), "photo.jpg");
        Files.copy(main.getAssets().open("background/nature/1/1.jpg"), photo.toPath());
        // A picture file set with setBackgroundImage is accepted, and category 1 loads its three
        // thumbnails.
        main.setBackgroundImage(photo.getPath(), 503);
        thumbnails(1, 3);
        panel.findViewById(R.id.btnBackToEffectCategory).performClick();

        // Category 2 carries the lock overlay and asks to open the store; confirming adds the
        // fragment tagged store.
        assertEquals(R.drawable.ic_lock, overlay(categories, 2));
        row(categories, 2).performClick();
        assertEquals("This is a premium item. Open the store?", latestDialog(R.id.tvContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        TestSupport.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("store"));
        UnlockManager unlock = UnlockManager.getInstance(main);
        // Each purchase on its own (the single item, all effects, everything) must remove the lock
        // and let category 2 load its two thumbnails.
        for (Runnable purchase : new Runnable[]{() -> unlock.setItemBought("effect", "vintage"), unlock::setEffectBought, unlock::setAllBought}) {
            buyOnly(purchase);
            assertEquals(0, overlay(categories, 2));
            thumbnails(2, 2);
            panel.findViewById(R.id.btnBackToEffectCategory).performClick();
        }
    }

    @Test
    public void missingCurveFileFailsTheEffect() throws Exception {
        List<String> calls = new ArrayList<>();
        // The curve path given here is not present, so the task must report failure.
        ImageProcessTask task = new ImageProcessTask(main, "effect/warm/9.acv", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        task.setListener(new ProcessListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(Bitmap result, String path) {
                calls.add("success");
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });
        task.execute();
        // Waits for two callbacks; the list proves onStart came first and onSuccess never ran.
        TestSupport.waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("start", "failure"), calls);
    }

    /**
     * Touches the bar at the given fraction of its width, centred vertically; both event times are
     * 0.
     */
    private static void drag(SeekBar bar, int action, float fraction) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
    }

    @Test
    public void tappedFilterOverlaysTheCanvasWithOpacity() throws Exception {
        pickPicture();
        openTab(R.id.tabFilter, R.id.panelFilter, R.id.rvFilterCategories);
        row(categories, 0).performClick();
        settle();
        RecyclerView filters = panel.findViewById(R.id.rvFilters);
        assertEquals(3, filters.getAdapter().getItemCount());
        row(filters, 1).performClick();
        View overlay = main.findViewById(R.id.imgvFilter);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A newly chosen filter starts at 80% opacity, so alpha 0.8, and shows the matching asset
        // bitmap.
        assertEquals(0.8f, overlay.getAlpha(), 0.001f);
        assertTrue(shown(R.id.imgvFilter).sameAs(BitmapFactory.decodeStream(main.getAssets().open("filter/light/2.jpg"))));
        assertTrue(marked(filters, 1));

        SeekBar bar = panel.findViewById(R.id.sbFilterOpacity);
        // While the finger is down the bar moves but the overlay alpha stays 0.8; only ACTION_UP
        // applies progress / 100, so progress 30 gives alpha 0.3.
        drag(bar, MotionEvent.ACTION_DOWN, 0.2f);
        drag(bar, MotionEvent.ACTION_MOVE, 0.3f);
        int dragged = bar.getProgress();
        assertNotEquals(80, dragged);
        assertEquals(0.8f, overlay.getAlpha(), 0.001f);
        drag(bar, MotionEvent.ACTION_UP, 0.3f);
        assertEquals(dragged / 100f, overlay.getAlpha(), 0.001f);

        // Choosing another filter resets the bar to 80 and the alpha to 0.8, and moves the mark to
        // the new row.
        row(filters, 2).performClick();
        assertEquals(80, bar.getProgress());
        assertEquals(0.8f, overlay.getAlpha(), 0.001f);
        assertFalse(marked(filters, 1));
        assertTrue(marked(filters, 2));
        // Clearing hides the overlay and the filter list but leaves the bar at 80.
        panel.findViewById(R.id.btnClearFilter).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(80, bar.getProgress());
        assertNotEquals(View.VISIBLE, visibility(R.id.layoutFilters));
        // Both Apply and Back close the filter list after it is reopened.
        for (int close : new int[]{R.id.btnApplyFilter, R.id.btnBackToFilterCategory}) {
            row(categories, 0).performClick();
            settle();
            panel.findViewById(close).performClick();
            assertNotEquals(View.VISIBLE, visibility(R.id.layoutFilters));
        }
    }

    @Test
    public void freeFilterDownloadsAndPaidOneNeedsAPurchase() throws Exception {
        openTab(R.id.tabFilter, R.id.panelFilter, R.id.rvFilterCategories);
        // Category 0 has no overlay, while category 1 shows the download icon and a free-download
        // prompt.
        assertEquals(0, overlay(categories, 0));
        assertEquals(R.drawable.ic_download, overlay(categories, 1));
        row(categories, 1).performClick();
        assertEquals("Download the DUST filter. It's free.", latestDialog(R.id.tvContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Robolectric only records started services, so the test builds the service itself and
        // passes each recorded intent to startCommand until none are left.
        service = Robolectric.buildService(DownloadService.class).create();
        int requests = 0;
        for (Intent request; (request = shadowOf(main).getNextStartedService()) != null; requests++) {
            service.withIntent(request).startCommand(0, 1);
        }
        // The DUST download starts two service requests; the progress dialog closes once they
        // finish.
        assertEquals(2, requests);
        TestSupport.waitFor(() -> !progress.isShowing());
        // Downloaded files land under BillingConfig.storageDir, after which the download overlay
        // is gone and the filter renders the server's file.
        assertTrue(new File(BillingConfig.storageDir, "filter/dust/2.jpg").isFile());
        assertEquals(0, overlay(categories, 1));
        row(categories, 1).performClick();
        settle();
        row(panel.findViewById(R.id.rvFilters), 0).performClick();
        assertTrue(shown(R.id.imgvFilter).sameAs(BitmapFactory.decodeFile("stubs/server/files/filter/dust/1.jpg")));

        assertEquals(R.drawable.ic_lock, overlay(categories, 2));
        row(categories, 2).performClick();
        assertEquals("This is a premium item. Open the store?", latestDialog(R.id.tvContent));
        UnlockManager unlock = UnlockManager.getInstance(main);
        // Each purchase alone (the GRAIN item, all layers, everything) turns the lock into a
        // download icon, and the prompt then omits the free wording.
        for (Runnable purchase : new Runnable[]{() -> unlock.setItemBought("filter", "grain"), unlock::setLayerBought, unlock::setAllBought}) {
            buyOnly(purchase);
            assertEquals(R.drawable.ic_download, overlay(categories, 2));
            row(categories, 2).performClick();
            assertEquals("Download the GRAIN filter?", latestDialog(R.id.tvContent));
        }
    }
}
