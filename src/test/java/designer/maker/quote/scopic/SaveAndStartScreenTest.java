/*
 * Covers exporting, drafts, the start screen, update prompts and ads. MainActivity tests share the
 * main field set by editor(), which waits until the canvas holds more than two children; stickers
 * are read from child index 2 onward. Drafts live as a json and a jpg under files/drafts and are
 * written through the save dialogs with saveDraft or saveDraftAs. StartActivity is built by
 * start(), which idles the main looper 400 ms so delayed start-up work runs; dialogs are always
 * read from the latest one shown.
 */
package designer.maker.quote.scopic;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.ads.InterstitialManager;
import designer.maker.quote.scopic.customview.TextStickerView;
import designer.maker.quote.scopic.customview.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import server.QuoteServer;

import static designer.maker.quote.scopic.TestSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with a screen height of 760dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h760dp")
public class SaveAndStartScreenTest {
    private QuoteServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null intent opens a new design; ratioBox 0 skips the ratio click, as reopened drafts do.
     */
    private void editor(Intent intent, int ratioBox) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (ratioBox != 0) {
            main.findViewById(ratioBox).performClick();
        }
        TestSupport.waitFor(() -> canvas().getChildCount() > 2);
    }

    private ViewGroup canvas() {
        return main.findViewById(R.id.layoutCanvas);
    }

    /**
     * Stickers sit after the first two canvas children, so sticker 0 is child 2.
     */
    private TextStickerView sticker(int i) {
        return (TextStickerView) canvas().getChildAt(2 + i);
    }

    private static StartActivity start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return start;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        TestSupport.idle();
    }

    /**
     * Taps a view in the latest dialog, then idles the main looper.
     */
    private static void tap(int dialogButton) {
        tap(dialog().findViewById(dialogButton));
    }

    /** Save (or back), then save draft under this name (null keeps the offered one). */
    private void saveDraft(int button, String name) {
        tap(main.findViewById(button));
        tap(R.id.tvSaveDraft);
        saveDraftAs(name);
    }

    private static void saveDraftAs(String name) {
        if (name != null) {
            ((EditText) dialog().findViewById(R.id.edtNameDraft)).setText(name);
        }
        tap(R.id.tvOk);
    }

    /**
     * Drafts are stored under the app's files/drafts directory.
     */
    private File draft(String file) {
        return new File(new File(main.getFilesDir(), "drafts"), file);
    }

    private String json(String name) throws Exception {
        return new String(Files.readAllBytes(draft(name + ".json").toPath()), "UTF-8");
    }

    @Test
    public void exportWritesTheCanvasToPicturesAndSaysSo() throws Exception {
        editor(null, R.id.layoutRatio11);
        tap(main.findViewById(R.id.btnMainSave));
        tap(R.id.tvExportToGallery);
        File[] files = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Export writes one quote_<digits>.jpg under the app's external Pictures directory, with
        // the same size as the canvas, and the dialog shows its path.
        assertTrue(files.length == 1 && files[0].getName().matches("quote_\\d+\\.jpg"));
        assertEquals("Saved to " + files[0].getPath(), text(dialog().findViewById(R.id.tvMessage)));
        Bitmap image = BitmapFactory.decodeFile(files[0].getPath());
        assertTrue(image.getWidth() == canvas().getWidth() && image.getHeight() == canvas().getHeight());
    }

    @Test
    public void draftNameDefaultsAndReplacesOnlyWhenConfirmed() throws Exception {
        editor(null, R.id.layoutRatio11);
        tap(main.findViewById(R.id.btnMainSave));
        tap(R.id.tvSaveDraft);
        String offered = text(dialog().findViewById(R.id.edtNameDraft));
        assertTrue(offered.startsWith("Draft "));
        // With the name field cleared, the draft is still saved under the offered name, as both a
        // json and a jpg.
        saveDraftAs("");
        assertEquals("Draft saved", ShadowToast.getTextOfLatestToast());
        assertTrue(draft(offered + ".json").exists() && draft(offered + ".jpg").exists());

        main.applyQuote("Second words");
        // Saving again under an existing name asks first: Cancel keeps the old json, while OK
        // overwrites it with the new quote.
        saveDraft(R.id.btnMainSave, null);
        tap(R.id.tvCancel);
        assertFalse(json(offered).contains("Second words"));
        saveDraft(R.id.btnMainSave, offered);
        tap(R.id.tvOK);
        assertTrue(json(offered).contains("Second words"));
        // A new name saves straight away with no confirmation dialog.
        saveDraft(R.id.btnMainSave, "Other");
        assertFalse(dialog().isShowing());
        assertTrue(draft("Other.json").exists());
    }

    @Test
    public void backOffersCancelSaveOrDiscardAndHelpCloses() throws Exception {
        editor(null, R.id.layoutRatio11);
        tap(main.findViewById(R.id.btnMainHelp));
        tap(R.id.btnClose);
        assertFalse(dialog().isShowing());
        tap(main.findViewById(R.id.btnMainBack));
        tap(R.id.tvCancel);
        assertFalse(main.isFinishing());
        // Saving a draft from the back dialog also finishes the activity; Discard finishes without
        // saving.
        saveDraft(R.id.btnMainBack, "Left");
        assertTrue(draft("Left.json").exists() && main.isFinishing());
        editor(null, R.id.layoutRatio11);
        tap(main.findViewById(R.id.btnMainBack));
        tap(R.id.tvDiscard);
        assertTrue(main.isFinishing());
        // Only Left was saved, so the drafts directory holds its two files.
        assertEquals(2, draft("").list().length);
    }

    @Test
    public void startScreenListsDraftsReopensAndDeletesThem() throws Exception {
        editor(null, R.id.layoutRatio43);
        // Ratio 4:3 with a picture background and edit mode 502, restored when the draft is
        // reopened.
        main.setBackgroundImage("background/nature/1/4.jpg", 502);
        main.applyQuote("Kept");
        saveDraft(R.id.btnMainSave, "Mine");
        StartActivity start = start();
        RecyclerView drafts = start.findViewById(R.id.rvDrafts);
        TestSupport.waitFor(() -> drafts.getChildCount() == 1
                && ((ImageView) drafts.getChildAt(0).findViewById(R.id.imgvIcon)).getDrawable() != null);
        assertEquals("Mine", text(drafts.getChildAt(0).findViewById(R.id.tvDraftName)));
        tap(drafts.getChildAt(0));
        // Reopens through the intent StartActivity launched; 0 skips the ratio choice.
        editor(shadowOf(start).getNextStartedActivity(), 0);
        assertTrue(main.getRatio() == 4 && main.getEditMode() == 502 && main.getSourceImage() != null);
        assertEquals("Kept", sticker(0).getText());

        // Deleting from the list asks first; OK removes the row and both draft files.
        tap(drafts.getChildAt(0).findViewById(R.id.imgvDelete));
        tap(R.id.tvOK);
        assertEquals(0, drafts.getAdapter().getItemCount());
        assertFalse(draft("Mine.json").exists() || draft("Mine.jpg").exists());
    }

    @Test
    public void draftRoundTripKeepsCanvasAndEveryStickerProperty() throws Exception {
        editor(null, R.id.layoutRatio169);
        main.setBackgroundGradient(Color.RED, 0, Color.BLUE, GradientDrawable.Orientation.TL_BR);
        // The last argument, 60, must come back as filter alpha 0.6.
        main.applyFilter("filter/light/2.jpg", 66, 60);
        TextStickerView first = sticker(0);
        first.setText("Round trip");
        first.setTextColor(Color.GREEN);
        first.setFontPath("fonts/7.ttf");
        first.setKeyOfFont("7");
        first.setUpperCase();
        first.applyBold();
        first.setTextAlign(Gravity.RIGHT);
        first.setRotation(30);
        first.setScale(150);
        first.setOpacity(128);
        first.setShadow(5, 2, 3, Color.YELLOW);
        first.translateX(10);
        first.translateY(-20);
        tap(main.findViewById(R.id.btnAddText));
        sticker(1).setLowerCase();
        sticker(1).applyUnderline();
        // JSON snapshots of both stickers taken before saving, compared after reload.
        String[] saved = {sticker(0).getDraft().toString(), sticker(1).getDraft().toString()};
        saveDraft(R.id.btnMainSave, "Trip");

        editor(new Intent().putExtra("draft", "Trip"), 0);
        // A 16:9 canvas with a gradient is expected back as ratio 3 and edit mode 501.
        assertTrue(main.getRatio() == 3 && main.getEditMode() == 501);
        GradientDrawable background = (GradientDrawable) ((ImageView) main.findViewById(R.id.imgvBackground)).getDrawable();
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, background.getColors());
        assertEquals(GradientDrawable.Orientation.TL_BR, background.getOrientation());
        ImageView filter = main.findViewById(R.id.imgvFilter);
        assertTrue(filter.getDrawable() != null && filter.getAlpha() == 0.6f);
        // Two fixed children plus the two stickers.
        assertEquals(4, canvas().getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(saved[i], sticker(i).getDraft().toString());
        }
        TextView shown = sticker(0).findViewById(R.id.tvSol);
        // The bold span covers the first ten characters of the shown text, and the shadow colour
        // is restored.
        assertEquals(Typeface.BOLD, ((Spanned) shown.getText()).getSpans(0, 10, StyleSpan.class)[0].getStyle());
        assertEquals(Color.YELLOW, shown.getShadowColor());
    }

    @Test
    public void galleryOpensAPictureAndDeletesTheTickedOnes() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Modified times fall by a second per file, so quote_3 is newest and comes first in the
        // grid.
        File[] files = {new File(dir, "quote_3.jpg"), new File(dir, "quote_2.jpg"), new File(dir, "quote_1.jpg")};
        for (int i = 0; i < 3; i++) {
            assertTrue(files[i].createNewFile() && files[i].setLastModified(3000000 - i * 1000));
        }
        StartActivity start = start();
        RecyclerView grid = start.findViewById(R.id.rvGallery);
        tap(row(grid, 0));
        Intent view = shadowOf(start).getNextStartedActivity();
        assertTrue(Intent.ACTION_VIEW.equals(view.getAction()) && "image/jpeg".equals(view.getType()));
        // Opens the picture through a content URI under the package's .files authority.
        assertEquals("content://" + start.getPackageName() + ".files/pictures/quote_3.jpg", view.getDataString());

        // A long click starts selection mode and shows the delete button.
        row(grid, 1).performLongClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.imgvChoosed).getVisibility());
        View delete = start.findViewById(R.id.btnDeleteSelected);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Row 2 is ticked then unticked, and row 0 ticked, leaving rows 0 and 1; no viewer opens
        // while selecting.
        tap(row(grid, 2));
        tap(row(grid, 2));
        tap(row(grid, 0));
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2, row(grid, i).findViewById(R.id.imgvChoosed).getVisibility() == View.VISIBLE);
        }
        assertNull(shadowOf(start).getNextStartedActivity());
        // Deleting removes quote_3 and quote_2, hides the button and ends selection, so a tap
        // opens the viewer again.
        tap(delete);
        assertTrue(!files[0].exists() && !files[1].exists() && files[2].exists());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(row(grid, 0));
        assertEquals(Intent.ACTION_VIEW, shadowOf(start).getNextStartedActivity().getAction());
    }

    @Test
    public void moreAppsOpenTheStorePageOrItsWebPage() {
        StartActivity start = start();
        RecyclerView apps = start.findViewById(R.id.rvMoreApps);
        assertEquals("Poem Pad", text(row(apps, 2).findViewById(R.id.tvNameApp)));
        tap(row(apps, 1));
        // Row 1 opens the store's market URI directly.
        assertEquals("market://details?id=com.example.photocollage", shadowOf(start).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.example.poempad";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Only the web URL has a resolver, and checkActivities makes unresolved intents fail, so
        // row 2 falls back to the web page.
        shadowOf(start.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(start.getApplication()).checkActivities(true);
        tap(row(apps, 2));
        assertEquals(web, shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateAsksFromTheThirdStartUntilNo() {
        start();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        start();
        tap(R.id.tvLater);
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        tap(R.id.tvNo);
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The assertion below requires that showing this dialog explicitly and then dismissing it
        // adds no shown dialog to the count.
        UpdateDialog update = new UpdateDialog(start());
        update.showDialog();
        update.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adsSitInPlaceAndTheAppGoesOnWithoutThem() throws Exception {
        // Both screens place a banner AdView while the native ad layout stays empty; the start
        // banner is still there after the editor closes.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        ViewGroup startBanner = start.get().findViewById(R.id.layoutBanner);
        assertTrue(startBanner.getChildAt(0) instanceof AdView);
        assertEquals(0, ((ViewGroup) start.get().findViewById(R.id.layoutNativeAd)).getChildCount());
        start.pause();
        editor(null, R.id.layoutRatio11);
        assertTrue(((ViewGroup) main.findViewById(R.id.layoutBanner)).getChildAt(0) instanceof AdView);
        main.onBackPressed();
        tap(R.id.tvDiscard);
        assertTrue(main.isFinishing());
        start.resume();
        assertTrue(startBanner.getChildAt(0) instanceof AdView);

        AtomicInteger closed = new AtomicInteger();
        // With a null activity the close callback is never run; with an activity it runs once per
        // call, so two calls give 2.
        InterstitialManager.getInstance().showAd(closed::incrementAndGet, null);
        assertEquals(0, closed.get());
        InterstitialManager.getInstance().showAd(closed::incrementAndGet, main);
        InterstitialManager.getInstance().showAd(closed::incrementAndGet, main);
        assertEquals(2, closed.get());
    }
}
