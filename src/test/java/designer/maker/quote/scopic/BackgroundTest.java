/*
 * Robolectric tests that drive MainActivity's background panel through bundled pictures, a free
 * download category, a paid category, photo import with cropping, and solid and gradient colours.
 * The tests rely on three categories: row 0 holds bundled nature pictures, row 1 is the free City
 * download and row 2 is the paid Ocean one. Each test starts with a fresh database and a local
 * QuoteServer. Download requests the panel starts are not run on their own: started() collects
 * them, and run() hands them to one shared DownloadService, so a test decides how many run and
 * when. tearDown destroys that service if it was created, then stops the server.
 */
package designer.maker.quote.scopic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.activity.CropActivity;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.ColorPicker;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.other.DownloadService;
import designer.maker.quote.scopic.other.UnlockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import server.QuoteServer;

import static designer.maker.quote.scopic.TestSupport.marked;
import static designer.maker.quote.scopic.TestSupport.overlay;
import static designer.maker.quote.scopic.TestSupport.row;
import static designer.maker.quote.scopic.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * The failure test stops this server and replaces it, so tearDown always stops whichever
     * instance is current.
     */
    private QuoteServer server;
    private MainActivity main;
    private View panel;
    private RecyclerView categories;
    /**
     * Created lazily by run() and reused by every later run() call in the same test; it stays null
     * in tests that never run a download.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /**
     * Builds a new MainActivity, picks the ratio cell `ratioBox` and opens the Background tab. It
     * leaves main, panel and categories pointing at that activity, and every other helper reads
     * those fields.
     */
    private void openPanel(int ratioBox) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        main.findViewById(ratioBox).performClick();
        main.findViewById(R.id.tabBackground).performClick();
        panel = main.findViewById(R.id.panelBackground);
        categories = panel.findViewById(R.id.rvBackgroundCategory);
        // Polls until all three categories are bound, because the list is not necessarily filled
        // by the time the tab click returns.
        TestSupport.waitFor(() -> categories.getAdapter().getItemCount() == 3);
        settle();
    }

    /**
     * Opens category `position` and returns the picture list that the same panel shows for it.
     */
    private RecyclerView openCategory(int position) {
        row(categories, position).performClick();
        settle();
        return panel.findViewById(R.id.rvBackgrounds);
    }

    private Drawable background() {
        return ((ImageView) main.findViewById(R.id.imgvBackground)).getDrawable();
    }

    /**
     * Throws ClassCastException when the background is a colour or a gradient, so call it only
     * after a picture has been applied.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) background()).getBitmap();
    }

    /**
     * Checks the text of the newest dialog and presses OK. It returns whatever dialog is newest
     * afterwards; for a download this is the progress dialog.
     */
    private static Dialog confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.tvOK).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog askCity() {
        row(categories, 1).performClick();
        return confirm("Download the CITY category. It's free.");
    }

    /**
     * Drains the shadow's queue of started services, so each call returns only the intents started
     * since the previous call.
     */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(main).getNextStartedService()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    /** Hands the panel's requests to one DownloadService, as the system would. */
    private void run(List<Intent> requests) {
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create();
        }
        for (Intent request : requests) {
            // Every request is delivered with flags 0 and start id 1.
            service.withIntent(request).startCommand(0, 1);
        }
    }

    private static String progressOf(Dialog progress) {
        return ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString();
    }

    @Test
    public void bundledPictureFollowsRatioAndIsMarked() throws Exception {
        RecyclerView pictures = null;
        int[] boxes = {R.id.layoutRatio11, R.id.layoutRatio916, R.id.layoutRatio169, R.id.layoutRatio43, R.id.layoutRatio34};
        // Each pass builds a fresh activity for ratios 1 to 5. Picture row 1 must match the asset
        // background/nature/2/<ratio>.jpg, so the folder is the row plus one and the file name is
        // the ratio. Edit mode 502 marks a bundled picture.
        for (int ratio = 1; ratio <= 5; ratio++) {
            openPanel(boxes[ratio - 1]);
            pictures = openCategory(0);
            row(pictures, 1).performClick();
            assertEquals(502, main.getEditMode());
            assertTrue(shown().sameAs(BitmapFactory.decodeStream(main.getAssets().open("background/nature/2/" + ratio + ".jpg"))));
        }
        // After the loop, `pictures` belongs to the activity built in the last pass.
        assertTrue(marked(pictures, 1));
        row(pictures, 0).performClick();
        assertTrue(marked(pictures, 0));
        assertFalse(marked(pictures, 1));
        panel.findViewById(R.id.btnBackToBackgroundCategory).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.layoutListBackground).getVisibility());
        row(openCategory(0), 0).performClick();
        assertTrue(marked(pictures, 0));
    }

    @Test
    public void freeCategoryDownloadsEveryFileAgainAfterAFailureThenOpensFromStorage() throws Exception {
        openPanel(R.id.layoutRatio11);
        Dialog progress = askCity();
        List<Intent> requests = started();
        // The City category requests 12 files.
        assertEquals(12, requests.size());
        run(requests.subList(0, 6));
        // Running 6 of the 12 requests gives 6 / 12 = 50%. The dialog stays open and the category
        // is not yet recorded as downloaded.
        TestSupport.waitFor(() -> progressOf(progress).equals("50%"));
        assertTrue(progress.isShowing());
        assertFalse(UnlockManager.getInstance(main).isDownloaded("background", "city"));
        // With the server gone, the remaining six requests fail. The dialog closes and a toast
        // reports the failure.
        server.stop();
        run(requests.subList(6, 12));
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals("Connection Failed!", ShadowToast.getTextOfLatestToast());
        server = TestSupport.startServer();
        // A new attempt restarts at 0%, so the files that already arrived are requested again as
        // well.
        assertEquals("0%", progressOf(askCity()));
        run(started());
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals("100%", progressOf(progress));
        // An overlay of 0 means the category row shows no icon once the download has finished.
        assertEquals(0, overlay(categories, 1));
        row(openCategory(1), 0).performClick();
        // Edit mode 503 marks a picture read from storage. Row 0 at ratio 1 must match the
        // server's city/1/1.jpg.
        assertEquals(503, main.getEditMode());
        assertTrue(shown().sameAs(BitmapFactory.decodeFile("stubs/server/files/background/city/1/1.jpg")));
    }

    @Test
    public void cancelFailureAndNoNetworkLeaveCategoryNotDownloaded() throws Exception {
        openPanel(R.id.layoutRatio11);
        // A server that never answers keeps the downloads running until Cancel.
        try (ServerSocket silent = new ServerSocket(0)) {
            BillingConfig.serverUrl = "http://localhost:" + silent.getLocalPort();
            Dialog progress = askCity();
            run(started());
            progress.findViewById(R.id.tvCancelDownloading).performClick();
            TestSupport.waitFor(() -> !progress.isShowing());
        }
        // A cancelled download leaves the download icon on the row.
        assertEquals(R.drawable.ic_download, overlay(categories, 1));
        // Pointing the base URL at a missing path makes every file fail, which gives the same
        // toast and leaves the icon unchanged.
        BillingConfig.serverUrl = "http://localhost:" + server.port() + "/files/missing";
        Dialog progress = askCity();
        run(started());
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals("Connection Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_download, overlay(categories, 1));

        // With no active network, tapping the category only shows a toast, and no download is
        // asked for.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(categories, 1).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidCategoryNeedsItemPackOrAll() throws Exception {
        openPanel(R.id.layoutRatio11);
        // Before any purchase, row 0 has no overlay, row 1 shows the download icon and row 2 shows
        // the lock.
        assertArrayEquals(new int[]{0, R.drawable.ic_download, R.drawable.ic_lock}, new int[]{overlay(categories, 0), overlay(categories, 1), overlay(categories, 2)});
        row(categories, 2).performClick();
        TestSupport.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("store"));
        UnlockManager unlock = UnlockManager.getInstance(main);
        // The loop tries three purchases in turn: the single Ocean item, the background pack, and
        // everything. Clearing unlock_state before each one ensures only that purchase is in
        // effect.
        for (Runnable buy : new Runnable[]{() -> unlock.setItemBought("background", "ocean"), unlock::setBackgroundBought, unlock::setAllBought}) {
            main.getSharedPreferences("unlock_state", 0).edit().clear().commit();
            buy.run();
            main.refreshPurchaseState();
            assertEquals(R.drawable.ic_download, overlay(categories, 2));
            row(categories, 2).performClick();
            confirm("Download the OCEAN category?");
            // started() drains the queue each pass, so 12 counts only this pass's requests.
            assertEquals(12, started().size());
        }
    }

    /**
     * Runs CropActivity on `request`, presses `button` and returns the result intent that the
     * activity set.
     */
    private static Intent crop(Intent request, int button) {
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, request).setup().get();
        cropper.findViewById(button).performClick();
        return shadowOf(cropper).getResultIntent();
    }

    @Test
    public void importedPhotoIsCroppedToTheRatio() throws Exception {
        openPanel(R.id.layoutRatio169);
        panel.findViewById(R.id.btnActionImport).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 17 is the request code for the photo picker, and 19, checked below, is the one for
        // cropping.
        assertEquals(17, pick.requestCode);
        Uri photo = Uri.parse("content://media/external/images/1");
        // The picked content Uri is served from a bundled asset, so the crop has a real picture to
        // work on.
        shadowOf(main.getContentResolver()).registerInputStream(photo, main.getAssets().open("background/nature/1/4.jpg"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(19, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, crop(request.intent, R.id.tvCropCancel));
        // A cancelled crop leaves the solid-colour mode 500 in place; a finished crop switches to
        // 503.
        assertEquals(500, main.getEditMode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, crop(request.intent, R.id.tvCropDone));
        assertEquals(503, main.getEditMode());
        // The expected size for each ratio: portrait and square crops are 300 high and landscape
        // crops are 400 wide. For example 9:16 gives 300 * 9 / 16 = 168.75, truncated to 168, and
        // 16:9 gives 400 * 9 / 16 = 225.
        int[][] sizes = {{300, 300}, {168, 300}, {400, 225}, {400, 300}, {225, 300}};
        assertArrayEquals(sizes[2], new int[]{shown().getWidth(), shown().getHeight()});
        for (int ratio = 1; ratio <= 5; ratio++) {
            // The crop request is copied with its ratio extra overridden, and the result's
            // filePath extra names the file that was written.
            Bitmap picture = BitmapFactory.decodeFile(crop(new Intent(request.intent).putExtra("ratio", ratio), R.id.tvCropDone).getStringExtra("filePath"));
            assertArrayEquals(sizes[ratio - 1], new int[]{picture.getWidth(), picture.getHeight()});
        }
    }

    /**
     * Opens the colour dialog behind `button` and presses Apply after choosing. A `color` of 0
     * presses None instead of choosing a colour.
     */
    private void pickGradientColor(int button, int color) {
        panel.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is laid out before its preview is measured. The preview must be non-empty and
        // square.
        TestSupport.idle();
        View preview = dialog.findViewById(R.id.imgvBGPreview);
        assertTrue(preview.getWidth() > 0);
        assertEquals(preview.getWidth(), preview.getHeight());
        if (color == 0) {
            dialog.findViewById(R.id.btnNoneColor).performClick();
        } else {
            ColorPicker picker = dialog.findViewById(R.id.bgColorPicker);
            picker.setColor(color);
            // A lone ACTION_UP at the origin follows setColor, as a finger lifting off the picker
            // would.
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        dialog.findViewById(R.id.tvApply).performClick();
    }

    @Test
    public void solidColourAndGradientPaintTheBackground() throws Exception {
        openPanel(R.id.layoutRatio11);
        panel.findViewById(R.id.btnActionSolidColor).performClick();
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView presets = picker.findViewById(R.id.gridView);
        // Reads the colour of preset cell 3 before tapping it, so the assertion does not depend on
        // the palette.
        int chosen = (Integer) presets.getAdapter().getItem(3);
        presets.getChildAt(3).findViewById(R.id.cpv_color_panel_view).performClick();
        picker.findViewById(android.R.id.button1).performClick();
        TestSupport.idle();
        // Mode 500 shows a solid colour as a ColorDrawable.
        assertEquals(500, main.getEditMode());
        assertEquals(chosen, ((ColorDrawable) background()).getColor());

        panel.findViewById(R.id.btnActionGradient).performClick();
        pickGradientColor(R.id.btnStartColor, Color.RED);
        pickGradientColor(R.id.btnCenterColor, 0);
        pickGradientColor(R.id.btnEndColor, Color.BLUE);
        panel.findViewById(R.id.btnOrientation).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rvOrientations), 2).performClick();
        panel.findViewById(R.id.btnApplyGradient).performClick();
        GradientDrawable gradient = (GradientDrawable) background();
        assertEquals(501, main.getEditMode());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, gradient.getOrientation());
        // The centre set to None is left out, so the gradient holds only its start and end
        // colours. Orientation row 2 gives LEFT_RIGHT and mode 501.
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, gradient.getColors());
        panel.findViewById(R.id.btnClearGradient).performClick();
        // Clearing the gradient brings back the solid colour chosen earlier, along with mode 500.
        assertEquals(500, main.getEditMode());
        assertEquals(chosen, ((ColorDrawable) background()).getColor());
    }
}
