/*
 * Robolectric tests for MainActivity's canvas: how the ratio boxes size it, and how text stickers
 * are added, dragged, edited, styled, arranged by font, coloured and restored from a draft. open()
 * builds the activity, waits for the first sticker and draws one frame, because a sticker only
 * takes its touch bounds when it is drawn. Touches are sent as MotionEvents stamped with the
 * current uptime. drag() aims at a sticker's centre on the canvas and redraws afterwards, so the
 * next touch sees the moved bounds. Timed behaviour, such as double taps and held arrows, is
 * driven by advancing the main looper clock with idle(millis).
 */
package designer.maker.quote.scopic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.ColorPicker;
import designer.maker.quote.scopic.customview.TextStickerView;
import designer.maker.quote.scopic.other.UnlockManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.QuoteServer;

import static designer.maker.quote.scopic.TestSupport.row;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanvasTextTest {
    private QuoteServer server;
    private MainActivity main;
    private TextStickerView sticker;
    private View panel;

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
     * With a null intent the 1:1 box is clicked. With an intent that click is skipped, so the
     * intent itself must lead to a canvas, as the draft intent does.
     */
    private void open(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (intent == null) {
            main.findViewById(R.id.layoutRatio11).performClick();
        }
        // Sticker lookups return null until a sticker is attached, so this wait ends once the
        // first sticker exists.
        TestSupport.waitFor(() -> sticker(0) != null);
        frame();
        sticker = sticker(0);
        panel = main.findViewById(R.id.panelText);
    }

    /** Draws the canvas as the screen would: a sticker takes its touch bounds when drawn. */
    private void frame() {
        TestSupport.idle();
        View canvas = main.findViewById(R.id.layoutCanvas);
        // The offscreen bitmap takes the canvas's size. Bitmap.createBitmap throws on a zero width
        // or height, so the canvas must already be laid out.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The stickers lie on the canvas over its background and filter pictures. */
    private TextStickerView sticker(int index) {
        // ViewGroup.getChildAt returns null for an index past the end, which is what the waits on
        // sticker(0) != null depend on.
        return (TextStickerView) ((ViewGroup) main.findViewById(R.id.layoutCanvas)).getChildAt(2 + index);
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
    }

    private static void idle(long millis) {
        // Advances the paused main looper by `millis` and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_UP, x, y);
    }

    private void drag(TextStickerView s, float dx, float dy) {
        View canvas = main.findViewById(R.id.layoutCanvas);
        // The touch point is the sticker's centre, worked out from its left and top plus half its
        // old width and height. The events go to the canvas rather than to the sticker.
        float x = s.getMyLeft() + s.getOldW() / 2f, y = s.getMyTop() + s.getOldH() / 2f;
        touch(canvas, ACTION_DOWN, x, y);
        touch(canvas, ACTION_MOVE, x + dx, y + dy);
        touch(canvas, ACTION_UP, x + dx, y + dy);
        frame();
    }

    /**
     * Two zero-length drags 100 ms apart count as a double tap. Each drag redraws the frame in
     * between.
     */
    private void doubleTap(TextStickerView s) {
        drag(s, 0, 0);
        idle(100);
        drag(s, 0, 0);
    }

    /**
     * Taps the bar at `fraction` of its width and returns the progress that results. Tests compare
     * against this return value rather than the fraction, since padding moves where a tap lands.
     */
    private static int slide(View root, int id, float fraction) {
        SeekBar bar = root.findViewById(id);
        tap(bar, bar.getWidth() * fraction, bar.getHeight() / 2f);
        return bar.getProgress();
    }

    private int styleSpan(TextStickerView s) {
        // Reads the style of the first StyleSpan covering the first character of the text. It
        // returns -1 when there is none, as with plain or underline-only text.
        StyleSpan[] spans = ((Spanned) ((TextView) s.findViewById(R.id.tvSol)).getText()).getSpans(0, 1, StyleSpan.class);
        return spans.length == 0 ? -1 : spans[0].getStyle();
    }

    /** Ratios 1 to 5: the box's cell, the box, width and height. */
    private static final int[][] RATIOS = {{R.id.layoutRatio11, R.id.tvRatio11, 1, 1}, {R.id.layoutRatio916, R.id.tvRatio916, 9, 16},
            {R.id.layoutRatio169, R.id.tvRatio169, 16, 9}, {R.id.layoutRatio43, R.id.tvRatio43, 4, 3}, {R.id.layoutRatio34, R.id.tvRatio34, 3, 4}};

    private static boolean keepsRatio(int w, int h, int[] ratio) {
        // Cross-multiplies and allows an error smaller than the larger ratio term, which absorbs
        // integer rounding. For example, at 9:16 a box of 168 by 300 gives |168 * 16 - 300 * 9| =
        // 12, which is below 16, so it passes.
        return Math.abs(w * ratio[3] - h * ratio[2]) < Math.max(ratio[2], ratio[3]);
    }

    /** Each box fits its cell less the margins, keeps its ratio, and 10 px wider would not fit. */
    private void checkRatioBoxes() {
        // The margin is cast to int before it is doubled, so it matches the pixel sizes of the
        // layout params.
        int margin = 2 * (int) main.getResources().getDimension(R.dimen.activity_vertical_margin);
        for (int[] ratio : RATIOS) {
            View box = main.findViewById(ratio[1]), cell = main.findViewById(ratio[0]);
            int w = box.getLayoutParams().width, h = box.getLayoutParams().height, maxW = cell.getWidth() - margin, maxH = cell.getHeight() - margin;
            String at = w + "x" + h + " in " + maxW + "x" + maxH;
            assertTrue(at, w > 0 && w <= maxW && h <= maxH && keepsRatio(w, h, ratio));
            // Growing the width by 10 must overflow either the cell width or, at the ratio's
            // height computed with integer division, the cell height.
            assertTrue(at, w + 10 > maxW || (w + 10) * ratio[3] / ratio[2] > maxH);
        }
    }

    @Test
    public void eachRatioBoxSizesTheCanvas() throws Exception {
        for (int i = 0; i < RATIOS.length; i++) {
            // Each ratio gets a fresh activity, so every box is checked before any ratio has been
            // chosen.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.idle();
            checkRatioBoxes();
            main.findViewById(RATIOS[i][0]).performClick();
            TestSupport.waitFor(() -> sticker(0) != null);
            // Picking a box dismisses the fragment tagged ratio and sets getRatio to i + 1.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("ratio"));
            assertEquals(i + 1, main.getRatio());
            ViewGroup.LayoutParams canvas = main.findViewById(R.id.layoutCanvas).getLayoutParams();
            assertTrue(keepsRatio(canvas.width, canvas.height, RATIOS[i]));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h900dp")
    public void boxesTooWideForTallCellsShrinkToFit() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        checkRatioBoxes();
    }

    @Test
    public void stickersAddDragAndEditText() throws Exception {
        open(null);
        assertEquals("DOUBLE TAP TO EDIT TEXT", sticker.getText());
        main.findViewById(R.id.btnAddText).performClick();
        frame();
        TextStickerView added = sticker(1);
        // A drag moves a sticker's position by exactly the drag distance, as the asserts on the
        // original sticker below check to 0.01.
        drag(added, 0, 40);
        float x = sticker.getPosX(), y = sticker.getPosY();
        drag(sticker, 20, -30);
        assertEquals(x + 20, sticker.getPosX(), 0.01);
        assertEquals(y - 30, sticker.getPosY(), 0.01);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.imgvAlignRight);
        // Alignment applies only to the sticker dragged last; the added sticker keeps its own
        // gravity.
        assertEquals(Gravity.END, sticker.getCurrentGravity());
        assertNotEquals(Gravity.END, added.getCurrentGravity());

        // On the first pass the edit box opens empty and Apply stores Hello. On the second pass it
        // opens holding Hello, and Cancel discards Other. Both ways the edit fragment closes.
        for (String typed : new String[]{"Hello", "Other"}) {
            doubleTap(sticker);
            View edit = main.getSupportFragmentManager().findFragmentByTag("edit").getView();
            EditText input = edit.findViewById(R.id.edtInput);
            assertEquals(typed.equals("Hello") ? "" : "Hello", input.getText().toString());
            input.setText(typed);
            edit.findViewById(typed.equals("Hello") ? R.id.tvApply : R.id.tvCancel).performClick();
            frame();
            assertNull(main.getSupportFragmentManager().findFragmentByTag("edit"));
            assertEquals("Hello", sticker.getText());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textPanelStylesTheSelectedStickerAndArrowsRepeatWhileHeld() throws Exception {
        open(null);
        main.findViewById(R.id.tabText).performClick();
        RecyclerView fonts = panel.findViewById(R.id.rvListFont);
        // Only the font row chosen last shows the chosen marker, and the sticker takes the font
        // file of that row's number.
        row(fonts, 5).performClick();
        row(fonts, 7).performClick();
        assertEquals("fonts/7.ttf", sticker.getFontPath());
        assertEquals(View.VISIBLE, row(fonts, 7).findViewById(R.id.viewChosen).getVisibility());
        assertEquals(View.INVISIBLE, row(fonts, 5).findViewById(R.id.viewChosen).getVisibility());

        // Rotation takes the sbRotate progress directly, and scale takes the sbSize progress.
        assertEquals(slide(panel, R.id.sbRotate, 0.25f), sticker.getRotationDegrees(), 0);
        int scale = slide(panel, R.id.sbSize, 0.5f);
        assertEquals(scale, sticker.getScale());
        // the layout's 12sp, grown by the scale
        float px = 12 * main.getResources().getDisplayMetrics().density * (scale / 100f + 0.2f);
        assertEquals(px, ((TextView) sticker.findViewById(R.id.tvSol)).getTextSize(), 0.01);
        int[][] aligns = {{R.id.imgvAlignLeft, Gravity.START}, {R.id.imgvAlignCenter, Gravity.CENTER}, {R.id.imgvAlignRight, Gravity.END}};
        for (int[] align : aligns) {
            click(align[0]);
            assertEquals(align[1], sticker.getCurrentGravity());
        }
        click(R.id.imgvLowerCase);
        assertEquals("double tap to edit text", sticker.getText());
        click(R.id.imgvUpperCase);
        assertEquals("DOUBLE TAP TO EDIT TEXT", sticker.getText());

        click(R.id.imgvMore);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.layoutTextAdjustment).getVisibility());
        drag(sticker, 15, 25);
        click(R.id.imgvCenterX);
        click(R.id.imgvCenterY);
        View text = sticker.findViewById(R.id.tvSol), canvas = main.findViewById(R.id.layoutCanvas);
        // Centring uses integer division of the space left over. For example, a canvas 600 wide
        // and text 151 wide gives 449 / 2 = 224.
        assertEquals((canvas.getWidth() - text.getWidth()) / 2, sticker.getPosX(), 0);
        assertEquals((canvas.getHeight() - text.getHeight()) / 2, sticker.getPosY(), 0);

        float x = sticker.getPosX(), y;
        View right = panel.findViewById(R.id.imgvForwardX);
        // Pressing and holding moves the sticker 2 px at once, again at 500 ms, and then every 100
        // ms after that: 300 ms more gives three steps, for x + 10 in all. After release it stops
        // moving.
        touch(right, ACTION_DOWN, 1, 1);
        assertEquals(x + 2, sticker.getPosX(), 0);
        idle(499);
        assertEquals(x + 2, sticker.getPosX(), 0);
        idle(1);
        assertEquals(x + 4, sticker.getPosX(), 0);
        idle(300);
        assertEquals(x + 10, sticker.getPosX(), 0);
        touch(right, ACTION_UP, 1, 1);
        idle(1000);
        assertEquals(x + 10, sticker.getPosX(), 0);
        int[][] arrows = {{R.id.imgvBackwardX, -2, 0}, {R.id.imgvForwardY, 0, 2}, {R.id.imgvBackwardY, 0, -2}};
        for (int[] arrow : arrows) {
            x = sticker.getPosX();
            y = sticker.getPosY();
            // A quick tap on any arrow moves the sticker a single 2 px step.
            tap(panel.findViewById(arrow[0]), 1, 1);
            assertEquals(x + arrow[1], sticker.getPosX(), 0);
            assertEquals(y + arrow[2], sticker.getPosY(), 0);
        }
        click(R.id.btnClose);
        assertEquals(View.GONE, panel.findViewById(R.id.layoutTextAdjustment).getVisibility());
    }

    @Test
    public void boldItalicUnderlineToggleAsTheRulesSay() throws Exception {
        open(null);
        // button tapped, then the state (1 bold, 2 italic, 4 underline) and the style span it leaves
        int b = R.id.imgvBold, i = R.id.imgvItalic, u = R.id.imgvUnderline;
        // Upper case in the middle of the table must leave the italic style in place.
        int[][] steps = {{b, 1, Typeface.BOLD}, {i, 3, Typeface.BOLD_ITALIC}, {b, 2, Typeface.ITALIC}, {R.id.imgvUpperCase, 2, Typeface.ITALIC},
                {b, 3, Typeface.BOLD_ITALIC}, {i, 1, Typeface.BOLD}, {b, 0, Typeface.NORMAL}, {i, 2, Typeface.ITALIC}, {i, 0, Typeface.NORMAL},
                {u, 4, -1}, {u, 0, -1}};
        int[] buttons = {b, i, u};
        for (int[] step : steps) {
            click(step[0]);
            String at = "after " + main.getResources().getResourceEntryName(step[0]);
            assertEquals(at, step[1], (sticker.bold ? 1 : 0) | (sticker.italic ? 2 : 0) | (sticker.underline ? 4 : 0));
            assertEquals(at, step[2], styleSpan(sticker));
            for (int k = 0; k < 3; k++) {
                Object shown = panel.findViewById(buttons[k]).getBackground();
                // A button counts as lit only when its background is a ColorDrawable in
                // colorClicked. Bit k of the state must match button k.
                boolean lit = shown instanceof ColorDrawable && ((ColorDrawable) shown).getColor() == main.getColor(R.color.colorClicked);
                assertEquals(at, (step[1] >> k & 1) == 1, lit);
            }
        }
    }

    /** Opens Arrange fonts and drags row {@code from} by its handle {@code rows} rows down (up when negative). */
    private Dialog arrangeFonts(int from, int rows) {
        click(R.id.btnArrangeFonts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.idle();
        RecyclerView list = dialog.findViewById(R.id.rvListFontToArrange);
        // The touch starts at the middle of the handle and the middle of row `from`, with all rows
        // taken to share row 0's height.
        float x = row(list, 0).findViewById(R.id.drag_handle).getWidth() / 2f, h = row(list, 0).getHeight(), y = (from + 0.5f) * h;
        // the drag re-posts itself every frame: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        touch(list, ACTION_DOWN, x, y);
        for (int i = 1; i <= 30; i++) {
            idle(16);
            // Thirty moves of 16 ms each spread the drag over `rows` row heights, so each paused
            // frame moves the row a little.
            touch(list, ACTION_MOVE, x, y + i * rows * h / 30);
        }
        touch(list, ACTION_UP, x, y + rows * h);
        // After release, the clock runs on so the drop can settle before frames are unpaused and
        // one last frame is drawn.
        idle(1000);
        ShadowChoreographer.setPaused(false);
        idle(16);
        return dialog;
    }

    private static String handles(Dialog dialog, int count) {
        // Joins the handle labels of the first `count` rows, each followed by a space.
        String keys = "";
        for (int i = 0; i < count; i++) {
            keys += ((TextView) row(dialog.findViewById(R.id.rvListFontToArrange), i).findViewById(R.id.drag_handle)).getText() + " ";
        }
        return keys;
    }

    @Test
    public void arrangedFontOrderIsSavedOnDoneAndDroppedOnClose() throws Exception {
        open(null);
        Dialog dialog = arrangeFonts(5, -5);
        // Dragging row 5 up five rows puts font 5 first and leaves the rest in order.
        assertEquals("5 0 1 2 3 4 6 ", handles(dialog, 7));
        dialog.findViewById(R.id.tvDone).performClick();
        String saved = UnlockManager.getInstance(main).getFontKeys();
        // Done saves the order as dash-joined keys that end with fonts 79 and 80. Afterwards, list
        // row 1 holds font 0.
        assertTrue(saved, saved.startsWith("5-0-1-2-3-4-6-") && saved.endsWith("-79-80"));
        row(panel.findViewById(R.id.rvListFont), 1).performClick();
        assertEquals("fonts/0.ttf", sticker.getFontPath());

        // A new activity reads the saved order: all 81 fonts are listed, with font 5 in row 0.
        open(null);
        RecyclerView fonts = panel.findViewById(R.id.rvListFont);
        assertEquals(81, fonts.getAdapter().getItemCount());
        row(fonts, 0).performClick();
        assertEquals("fonts/5.ttf", sticker.getFontPath());
        dialog = arrangeFonts(2, 2);
        // Moving row 2 down two rows turns 5 0 1 2 3 4 into 5 0 2 3 1 4 inside the dialog.
        assertEquals("5 0 2 3 1 4 ", handles(dialog, 6));
        dialog.findViewById(R.id.imgvCloseDialog).performClick();
        assertFalse(dialog.isShowing());
        // Closing without Done keeps the saved keys and the list's order.
        assertEquals(saved, UnlockManager.getInstance(main).getFontKeys());
        row(fonts, 1).performClick();
        assertEquals("fonts/0.ttf", sticker.getFontPath());
    }

    @Test
    public void textColourDialogAppliesColourOpacityAndShadowOnDoneOnly() throws Exception {
        open(null);
        // The close pass runs first. The dialog opens at black, full opacity and no shadow both
        // times, so closing neither changes the sticker nor carries the picks into the next
        // opening.
        for (int button : new int[]{R.id.imgvCloseDialog, R.id.tvDone}) {
            click(R.id.btnShowTextColorPicker);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog.getWindow().getDecorView();
            TestSupport.idle();
            ColorPicker picker = root.findViewById(R.id.textColorPicker);
            TextView preview = root.findViewById(R.id.tvColorPreview);
            assertEquals(0xff000000, picker.getColor());
            assertEquals(255, ((SeekBar) root.findViewById(R.id.sbOpacity)).getProgress());
            assertEquals(0, ((SeekBar) root.findViewById(R.id.sbShadowRadius)).getProgress());
            tap(picker, picker.getWidth() / 3f, picker.getHeight() / 3f);
            int colour = picker.getColor();
            assertNotEquals(0xff000000, colour);
            assertEquals(colour, preview.getCurrentTextColor());
            int opacity = slide(root, R.id.sbOpacity, 0.5f);
            // The preview follows each change live, with alpha equal to opacity / 255.
            assertEquals(opacity / 255f, preview.getAlpha(), 0.001);
            int shadow = slide(root, R.id.sbShadowRadius, 0.5f);
            assertEquals(shadow, preview.getShadowRadius(), 0);
            root.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            boolean done = button == R.id.tvDone;
            // Only Done copies colour, opacity and shadow to the sticker; Close restores the
            // defaults checked above.
            assertEquals(done ? colour : 0xff000000, sticker.getTextColor());
            assertEquals(done ? opacity : 255, sticker.getOpacity());
            assertEquals(done ? shadow : 0, sticker.getShadowRadius());
        }
    }

    @Test
    public void stickerRestoresFromItsDraftJson() throws Exception {
        open(null);
        row(panel.findViewById(R.id.rvListFont), 4).performClick();
        // Bold, italic, upper case and right alignment are applied to the sticker through the
        // panel; rotation, scale, colour, opacity and shadow are set on it directly below.
        for (int id : new int[]{R.id.imgvBold, R.id.imgvItalic, R.id.imgvUpperCase, R.id.imgvAlignRight}) {
            click(id);
        }
        sticker.setRotation(90);
        sticker.setScale(150);
        sticker.setTextColor(0xff336699);
        sticker.setOpacity(128);
        sticker.setShadow(6, 0, 0, 0xff336699);
        drag(sticker, 10, 20);
        JSONObject draft = sticker.getDraft();
        File drafts = new File(main.getFilesDir(), "drafts");
        drafts.mkdirs();
        // The file name matches the draft extra of the intent below. It holds the ratio, edit
        // mode, colour and the sticker's JSON.
        Files.write(new File(drafts, "saved.json").toPath(),
                new JSONObject().put("ratio", 1).put("edit_mode", 500).put("color", -1).put("texts", new JSONArray().put(draft)).toString().getBytes());

        open(new Intent(main, MainActivity.class).putExtra("draft", "saved"));
        // The restored sticker must give back identical JSON and keep its BOLD_ITALIC span after
        // upper case.
        assertEquals(draft.toString(), sticker.getDraft().toString());
        assertEquals(Typeface.BOLD_ITALIC, styleSpan(sticker));
    }
}
