/*
 * Runs the quote editor. onCreate wires five panel objects to five panel views with matching tabs,
 * then either restores a named draft or shows the ratio picker. The panels call back into the
 * public setters here, which update both the views inside canvasLayout and the fields that
 * saveDraft serialises. editMode decides which background fields matter: a decoded sourceImage
 * with its small previewBitmap for picture modes, or backgroundColor or gradientColors otherwise.
 * Saving and exporting both draw canvasLayout into a bitmap, and restoreDraft replays a saved
 * draft through the same setters.
 */
package designer.maker.quote.scopic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.ads.AdClosedListener;
import designer.maker.quote.scopic.ads.BannerAd;
import designer.maker.quote.scopic.ads.InterstitialManager;
import designer.maker.quote.scopic.customview.AskActionDialog;
import designer.maker.quote.scopic.customview.BackWarningDialog;
import designer.maker.quote.scopic.customview.HelpDialog;
import designer.maker.quote.scopic.customview.MessageDialog;
import designer.maker.quote.scopic.customview.NameDraftDialog;
import designer.maker.quote.scopic.customview.OverwriteDialog;
import designer.maker.quote.scopic.customview.SaveActionDialog;
import designer.maker.quote.scopic.customview.TextStickerView;
import designer.maker.quote.scopic.fragment.EditTextFragment;
import designer.maker.quote.scopic.fragment.RatioFragment;
import designer.maker.quote.scopic.fragment.StoreFragment;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.loader.ImageProcessTask;
import designer.maker.quote.scopic.other.ProcessListener;
import designer.maker.quote.scopic.other.SubViewController;
import designer.maker.quote.scopic.panel.BackgroundPanel;
import designer.maker.quote.scopic.panel.EffectPanel;
import designer.maker.quote.scopic.panel.FilterPanel;
import designer.maker.quote.scopic.panel.QuoteBrowserPanel;
import designer.maker.quote.scopic.panel.TextStylePanel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The editor: a canvas of the chosen ratio holding the background, the filter and the text
 * stickers, with the five panels under it. Drafts are stored as filesDir/drafts/<name>.json with
 * <name>.jpg as thumbnail; exports go to the app's Pictures folder.
 */
public class MainActivity extends FragmentActivity implements ColorPickerDialogListener, View.OnClickListener {
    /**
     * Indices into panels and tabs, which are built in the same order, so index i of one matches
     * index i of the other.
     */
    public static final int PANEL_QUOTES = 0;
    public static final int PANEL_TEXT = 1;
    /**
     * Width and height of ratios 1 to 5: 1:1, 9:16, 16:9, 4:3, 3:4.
     */
    public static final int[][] RATIOS = {{1, 1}, {9, 16}, {16, 9}, {4, 3}, {3, 4}};
    // Edit modes: what the background holds
    private static final int MODE_COLOR = 500;
    private static final int MODE_GRADIENT = 501;
    /**
     * Public so callers can say where a background picture lives; setBackgroundImage opens the
     * assets only for MODE_ASSET.
     */
    public static final int MODE_ASSET = 502;
    public static final int MODE_STORAGE = 503;

    private View canvasArea;
    private FrameLayout canvasLayout;
    private ImageView backgroundImage;
    private ImageView filterImage;
    private View[] panels;
    private View[] tabs;
    private QuoteBrowserPanel quotePanel;
    private TextStylePanel textStylePanel;
    private BackgroundPanel backgroundPanel;
    private EffectPanel effectPanel;
    private FilterPanel filterPanel;
    private SubViewController subViewController;

    /**
     * One more than an index into RATIOS; it stays 0 until a ratio is chosen, which onBackPressed
     * uses to spot an editor with nothing to keep.
     */
    private int ratio;
    private int editMode = MODE_COLOR;
    private int backgroundColor = Color.WHITE;
    /**
     * These are kept when the mode changes; saveDraft writes them regardless, and restoreDraft
     * uses each only when edit_mode calls for it.
     */
    private String backgroundPath;
    private int[] gradientColors;
    private GradientDrawable.Orientation gradientOrientation;
    /**
     * The decoded background at full size and the base for effects and clearEffect; null in colour
     * and gradient modes.
     */
    private Bitmap sourceImage;
    private Bitmap previewBitmap;
    private String effectPath;
    private String filterPath;
    private int filterType;
    private int filterOpacity;
    /**
     * Name of the draft being edited, or null for a new design; the name dialog offers it as the
     * default.
     */
    private String draftName;

    /**
     * On a sticker double tap, opens the text editor over the whole layout, bound to
     * subViewController. onApply writes to whichever sticker is selected at that moment and does
     * nothing if none is.
     */
    private TextStickerView.DoubleTapListener doubleTapListener = new TextStickerView.DoubleTapListener() {
        @Override
        public void onStickerDoubleTap(MotionEvent motionEvent) {
            EditTextFragment fragment = new EditTextFragment();
            fragment.setTextElement(subViewController);
            fragment.setListener(new EditTextFragment.EditTextListener() {
                @Override
                public void onApply(String text) {
                    if (subViewController.getTextView() != null) {
                        subViewController.getTextView().setText(text);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .add(R.id.layoutRoot, fragment, "edit").commit();
        }
    };

    /**
     * Used only by restoreDraft: it dims the canvas while the saved effect is re-rendered, applies
     * the result on success, and undims on either outcome.
     */
    private ProcessListener draftEffectListener = new ProcessListener() {
        @Override
        public void onStart() {
            onEffectProcessing();
        }

        @Override
        public void onSuccess(Bitmap result, String path) {
            applyEffect(result, path);
            onEffectApplied();
        }

        @Override
        public void onFailure() {
            onEffectApplied();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        canvasArea = findViewById(R.id.layoutCanvasArea);
        canvasLayout = (FrameLayout) findViewById(R.id.layoutCanvas);
        backgroundImage = (ImageView) findViewById(R.id.imgvBackground);
        filterImage = (ImageView) findViewById(R.id.imgvFilter);
        // Same order as the PANEL_ constants and the panel objects built below, so showPanel(i)
        // and tabs[i] refer to the same panel.
        panels = new View[]{findViewById(R.id.panelQuotes), findViewById(R.id.panelText), findViewById(R.id.panelBackground),
                findViewById(R.id.panelEffect), findViewById(R.id.panelFilter)};
        tabs = new View[]{findViewById(R.id.tabQuotes), findViewById(R.id.tabText), findViewById(R.id.tabBackground),
                findViewById(R.id.tabEffect), findViewById(R.id.tabFilter)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.btnMainBack).setOnClickListener(this);
        findViewById(R.id.btnMainHelp).setOnClickListener(this);
        findViewById(R.id.btnAddText).setOnClickListener(this);
        findViewById(R.id.btnMainSave).setOnClickListener(this);

        quotePanel = new QuoteBrowserPanel(this, panels[0]);
        textStylePanel = new TextStylePanel(this, panels[1]);
        backgroundPanel = new BackgroundPanel(this, panels[2]);
        effectPanel = new EffectPanel(this, panels[3]);
        filterPanel = new FilterPanel(this, panels[4]);
        subViewController = new SubViewController(this, canvasLayout, textStylePanel);
        // Lists are loaded and the quotes panel is shown before the draft check, so a restored
        // draft and a new design start from the same panel state.
        quotePanel.loadCategories();
        textStylePanel.setupFontList();
        backgroundPanel.loadCategories();
        effectPanel.rebuildAdapters();
        filterPanel.loadFilterCategories();
        showPanel(PANEL_QUOTES);

        // A draft opened from the start screen arrives as the "draft" extra. A missing name or a
        // failed restore clears draftName, so the design counts as new and the ratio picker opens.
        draftName = getIntent().getStringExtra("draft");
        if (draftName == null || !restoreDraft(draftName)) {
            draftName = null;
            getSupportFragmentManager().beginTransaction().add(R.id.layoutRoot, RatioFragment.newInstance(), "ratio").commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMainBack:
                onBackPressed();
                break;
            case R.id.btnMainHelp:
                new HelpDialog(this).show();
                break;
            case R.id.btnAddText:
                addTextSticker();
                break;
            case R.id.btnMainSave:
                SaveActionDialog saveDialog = new SaveActionDialog(this);
                saveDialog.setListener(new SaveActionDialog.SaveActionListener() {
                    @Override
                    public void onExportToGallery() {
                        exportToGallery();
                    }

                    @Override
                    public void onSaveDraft() {
                        askDraftName(false);
                    }
                });
                saveDialog.show();
                break;
            default:
                // Tabs have no case of their own: the clicked view's position in tabs is the panel
                // to show.
                for (int i = 0; i < tabs.length; i++) {
                    if (view == tabs[i]) {
                        showPanel(i);
                    }
                }
        }
    }

    /**
     * Hidden panels stay INVISIBLE, not GONE: the panels size their lists from their own height.
     */
    public void showPanel(int index) {
        for (int i = 0; i < panels.length; i++) {
            panels[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            tabs[i].setBackgroundResource(i == index ? R.color.colorClicked : android.R.color.transparent);
        }
    }

    /**
     * Each sticker takes the canvas layout params at creation; selectRatio later resets that size
     * on every sticker once the real canvas size is known.
     */
    private TextStickerView addTextSticker() {
        TextStickerView sticker = new TextStickerView(this);
        sticker.setActivity(this);
        sticker.setListener(doubleTapListener);
        sticker.setParentSize(canvasLayout.getLayoutParams().width, canvasLayout.getLayoutParams().height);
        subViewController.addTextSticker(sticker);
        return sticker;
    }

    /**
     * Sizes the canvas to the largest box of the ratio that fits the area, once the area is laid
     * out. The first ratio also puts the first sticker on the canvas.
     */
    public void selectRatio(final int ratioType) {
        ratio = ratioType;
        canvasArea.post(new Runnable() {
            @Override
            public void run() {
                // Fit by width first, then by height if too tall. Example: ratio 2 (9:16) in a
                // 1080 x 1500 area gives height 1920 > 1500, so height = 1500 and width =
                // 1500*9/16 = 843.
                int[] size = RATIOS[ratioType - 1];
                int width = canvasArea.getWidth();
                int height = width * size[1] / size[0];
                if (height > canvasArea.getHeight()) {
                    height = canvasArea.getHeight();
                    width = height * size[0] / size[1];
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvasLayout.getLayoutParams();
                params.width = width;
                params.height = height;
                canvasLayout.setLayoutParams(params);
                // This resizes every sticker, including those restoreDraft added before this
                // runnable ran; only an empty canvas gets a new sticker, so a restored draft gains
                // no extra one.
                for (TextStickerView sticker : subViewController.getStickers()) {
                    sticker.setParentSize(width, height);
                }
                if (subViewController.getStickers().isEmpty()) {
                    addTextSticker();
                }
            }
        });
    }

    public int getRatio() {
        return ratio;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Puts the quote's text on the selected sticker, or on a new one when none is selected.
     */
    public void applyQuote(String text) {
        TextStickerView sticker = subViewController.getTextView();
        if (sticker == null) {
            sticker = addTextSticker();
        }
        sticker.setText(text);
    }

    /**
     * The picture at a path in the assets or on storage; null, after saying so, when unreadable.
     */
    private Bitmap decodePicture(String path, boolean inAssets) {
        try {
            // Asset paths are opened through the AssetManager and other paths as plain files.
            // decodeStream returns null for data it cannot decode, which ends in the same toast as
            // an IO error.
            InputStream in = inAssets ? getAssets().open(path) : new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageFileUtils.showToast(this, "Failed!");
        return null;
    }

    public void setBackgroundImage(String path, int mode) {
        // If the picture can't be read, nothing changes: the mode, path and current background
        // stay as they were.
        Bitmap bitmap = decodePicture(path, mode == MODE_ASSET);
        if (bitmap == null) {
            return;
        }
        editMode = mode;
        backgroundPath = path;
        sourceImage = bitmap;
        // A small copy for the effect thumbnails, which are built off the main thread.
        float scale = 160f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 4000 x 3000 picture gives scale 0.04 and a 160 x 120 preview. Math.max(1,
        // ...) keeps a very thin picture from scaling a side to 0, which createScaledBitmap
        // rejects.
        previewBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        effectPath = null;
        effectPanel.hideEffectList();
        backgroundImage.setImageBitmap(bitmap);
    }

    /**
     * Shared by colour and gradient: with no picture, sourceImage and previewBitmap become null,
     * which their getters pass on to the panels, and any effect is dropped.
     */
    private void setPlainBackground(int mode, Drawable drawable) {
        editMode = mode;
        sourceImage = null;
        previewBitmap = null;
        effectPath = null;
        effectPanel.hideEffectList();
        backgroundImage.setImageDrawable(drawable);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // clearGradient and restoreDraft also use this to fall back to a solid colour; dialogId is
        // ignored.
        backgroundColor = color;
        setPlainBackground(MODE_COLOR, new ColorDrawable(color));
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * A centre colour of 0 means none: a two-colour gradient.
     */
    public void setBackgroundGradient(int start, int center, int end, GradientDrawable.Orientation orientation) {
        // Example: start red, center 0, end blue gives {red, blue}; any non-zero centre gives
        // three stops.
        gradientColors = center == 0 ? new int[]{start, end} : new int[]{start, center, end};
        gradientOrientation = orientation;
        setPlainBackground(MODE_GRADIENT, new GradientDrawable(orientation, gradientColors));
    }

    /**
     * Removes the gradient: the background goes back to its solid colour.
     */
    public void clearGradient() {
        if (editMode == MODE_GRADIENT) {
            // backgroundColor still holds the last solid colour, because setBackgroundGradient
            // never changes it.
            onColorSelected(0, backgroundColor);
        }
    }

    public Bitmap getSourceImage() {
        return sourceImage;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void applyEffect(Bitmap bitmap, String curvePath) {
        // Only the shown image changes. sourceImage stays the unprocessed picture, so clearEffect
        // and later effects start from it.
        effectPath = curvePath;
        backgroundImage.setImageBitmap(bitmap);
    }

    public void clearEffect() {
        effectPath = null;
        // In colour or gradient mode there is no source picture, and the background drawable is
        // left as it is.
        if (sourceImage != null) {
            backgroundImage.setImageBitmap(sourceImage);
        }
    }

    /**
     * The canvas is dimmed while an effect renders.
     */
    public void onEffectProcessing() {
        canvasLayout.setAlpha(0.5f);
    }

    public void onEffectApplied() {
        canvasLayout.setAlpha(1f);
    }

    /**
     * type 66 is a path in the assets, any other a path on storage; opacity runs 0 to 100.
     */
    public void applyFilter(String path, int type, int opacity) {
        // A filter that can't be read leaves the previous filter and its opacity in place.
        Bitmap bitmap = decodePicture(path, type == 66);
        if (bitmap == null) {
            return;
        }
        filterPath = path;
        filterType = type;
        filterImage.setImageBitmap(bitmap);
        filterImage.setVisibility(View.VISIBLE);
        setFilterOpacity(opacity);
    }

    public void setFilterOpacity(int opacity) {
        filterOpacity = opacity;
        // Example: 40 becomes alpha 0.4. The value is stored so saveDraft can write it.
        filterImage.setAlpha(opacity / 100f);
    }

    public void clearFilter() {
        // filterType and filterOpacity keep their last values. With filterPath null, saveDraft
        // writes no filter key, so restoreDraft never reads them.
        filterPath = null;
        filterImage.setImageDrawable(null);
        filterImage.setVisibility(View.GONE);
    }

    public void openStore() {
        // The tag check stops a second tap from stacking another store fragment. Because it is on
        // the back stack, Back closes it before the leave dialog appears.
        if (getSupportFragmentManager().findFragmentByTag("store") == null) {
            getSupportFragmentManager().beginTransaction().addToBackStack("store")
                    .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .add(R.id.layoutRoot, StoreFragment.newInstance(), "store").commit();
        }
    }

    public void showPremiumDialog() {
        AskActionDialog dialog = new AskActionDialog(this);
        dialog.setContent("This is a premium item. Open the store?");
        dialog.setListener(new AskActionDialog.AskActionListener() {
            @Override
            public void onConfirm() {
                openStore();
            }
        });
        dialog.show();
    }

    public void refreshPurchaseState() {
        backgroundPanel.refreshCategories();
        effectPanel.refresh();
        filterPanel.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app has one banner view: it moves to whichever screen comes to the front.
        View banner = BannerAd.getInstance().getBannerView(this);
        // A view can have only one parent, and addView throws if it still has one, so the banner
        // is first detached from the screen that held it.
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        ((ViewGroup) findViewById(R.id.layoutBanner)).addView(banner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 17 and 19 go to the background panel. Any other result goes to the store
        // fragment when it is open and is dropped otherwise.
        if (requestCode == 17 || requestCode == 19) {
            backgroundPanel.handleActivityResult(requestCode, resultCode, data);
        } else if (getSupportFragmentManager().findFragmentByTag("store") != null) {
            getSupportFragmentManager().findFragmentByTag("store").onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || ratio == 0) {
            // Search and store are on the back stack; before a ratio there is nothing to keep.
            super.onBackPressed();
            return;
        }
        // From here the user chooses between saving a draft, which closes the editor once it is
        // saved, and discarding.
        BackWarningDialog dialog = new BackWarningDialog(this);
        dialog.setListener(new BackWarningDialog.BackWarningListener() {
            @Override
            public void onSaveDraft() {
                askDraftName(true);
            }

            @Override
            public void onDiscard() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        backgroundPanel.release();
        filterPanel.unregister();
        super.onDestroy();
    }

    private Bitmap renderCanvas() {
        // The selection is cleared first so the output shows the stickers unselected. The bitmap
        // takes canvasLayout's current size, so the canvas must already be laid out, or
        // createBitmap receives 0 and throws.
        subViewController.clearSelection();
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        canvasLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    private void exportToGallery() {
        // Files go to the app-specific external Pictures folder, which StartActivity lists as its
        // gallery; the millisecond timestamp keeps names apart.
        final File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "quote_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            writeJpeg(renderCanvas(), file);
        } catch (IOException e) {
            ImageFileUtils.showToast(this, "Failed!");
            return;
        }
        // The saved message waits until the interstitial is closed; a write failure returns before
        // any ad.
        InterstitialManager.getInstance().showAd(new AdClosedListener() {
            @Override
            public void onAdClosed() {
                MessageDialog dialog = new MessageDialog(MainActivity.this);
                dialog.setMessage("Saved to " + file.getPath());
                dialog.show();
            }
        }, this);
    }

    /**
     * Drafts are paired by name: <name>.json holds the state and <name>.jpg the thumbnail.
     * StartActivity lists and deletes the same folder.
     */
    private File draftFile(String name, String extension) {
        return new File(new File(getFilesDir(), "drafts"), name + extension);
    }

    /**
     * Asks a name, and before replacing a draft of that name; leave closes the editor once saved.
     */
    private void askDraftName(final boolean leave) {
        NameDraftDialog dialog = new NameDraftDialog(this);
        // A new design defaults to "Draft " plus the current time in seconds. An edited draft
        // defaults to its own name, so saving again leads to the overwrite question.
        dialog.setDefaultName(draftName != null ? draftName : "Draft " + System.currentTimeMillis() / 1000);
        dialog.setListener(new NameDraftDialog.NameDraftListener() {
            @Override
            public void onNameEntered(final String name) {
                // Only the .json file decides whether a draft exists, matching how StartActivity
                // finds drafts.
                if (draftFile(name, ".json").exists()) {
                    OverwriteDialog overwriteDialog = new OverwriteDialog(MainActivity.this);
                    overwriteDialog.setListener(new OverwriteDialog.OverwriteListener() {
                        @Override
                        public void onConfirm() {
                            saveDraft(name, leave);
                        }
                    });
                    overwriteDialog.show();
                } else {
                    saveDraft(name, leave);
                }
            }
        });
        dialog.show();
    }

    private void saveDraft(String name, boolean leave) {
        try {
            JSONObject draft = new JSONObject();
            draft.put("ratio", ratio);
            draft.put("edit_mode", editMode);
            draft.put("color", backgroundColor);
            draft.put("background", backgroundPath);
            // Gradient keys are written once any gradient has been set, even if the mode has since
            // gone back to colour.
            if (gradientColors != null) {
                draft.put("gradient", new JSONArray(gradientColors));
                draft.put("orientation", gradientOrientation.name());
            }
            // org.json's put removes a key whose value is null, so a missing effect, filter or
            // background picture means a missing key, and restoreDraft's has() checks skip it.
            draft.put("effect", effectPath);
            draft.put("filter", filterPath);
            draft.put("filter_type", filterType);
            draft.put("filter_opacity", filterOpacity);
            JSONArray texts = new JSONArray();
            for (TextStickerView sticker : subViewController.getStickers()) {
                // Each sticker writes its own object; its keys must match the ones restoreDraft
                // reads back below.
                texts.put(sticker.getDraft());
            }
            draft.put("texts", texts);
            File file = draftFile(name, ".json");
            // Creates filesDir/drafts on the first save.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(draft.toString().getBytes("UTF-8"));
            out.close();
            Bitmap image = renderCanvas();
            // The thumbnail is 240 pixels wide with the height in proportion: a 1080 x 1920 canvas
            // gives 240 x 426.
            writeJpeg(Bitmap.createScaledBitmap(image, 240, Math.max(1, 240 * image.getHeight() / image.getWidth()), true), draftFile(name, ".jpg"));
            // draftName changes only after both files are written, so a failure keeps the previous
            // default name.
            draftName = name;
            ImageFileUtils.showToast(this, "Draft saved");
            // leave is true only when saving from the back warning.
            if (leave) {
                finish();
            }
        } catch (JSONException | IOException e) {
            ImageFileUtils.showToast(this, "Failed!");
        }
    }

    private boolean restoreDraft(String name) {
        try {
            FileInputStream in = new FileInputStream(draftFile(name, ".json"));
            JSONObject draft = new JSONObject(ImageFileUtils.readTextStream(in));
            // This sets ratio at once, but the canvas is sized later, after this method has added
            // the stickers; that later step resizes them and adds none.
            selectRatio(draft.getInt("ratio"));
            backgroundColor = draft.getInt("color");
            int mode = draft.getInt("edit_mode");
            // The gradient is read whenever it was saved, so gradientColors is filled even when
            // the draft is in another mode.
            if (draft.has("gradient")) {
                JSONArray colors = draft.getJSONArray("gradient");
                gradientColors = new int[colors.length()];
                for (int i = 0; i < colors.length(); i++) {
                    gradientColors[i] = colors.getInt(i);
                }
                gradientOrientation = GradientDrawable.Orientation.valueOf(draft.getString("orientation"));
            }
            // Picture modes re-decode the saved path and re-render the saved effect from the new
            // sourceImage off the main thread; draftEffectListener dims and restores the canvas
            // around that.
            if (mode == MODE_ASSET || mode == MODE_STORAGE) {
                setBackgroundImage(draft.getString("background"), mode);
                if (draft.has("effect")) {
                    ImageProcessTask task = new ImageProcessTask(this, draft.getString("effect"), sourceImage);
                    task.setListener(draftEffectListener);
                    task.execute();
                }
            } else if (mode == MODE_GRADIENT) {
                // This uses setPlainBackground rather than setBackgroundGradient, because the
                // saved array is already the final two or three colours.
                setPlainBackground(mode, new GradientDrawable(gradientOrientation, gradientColors));
            } else {
                onColorSelected(0, backgroundColor);
            }
            if (draft.has("filter")) {
                applyFilter(draft.getString("filter"), draft.getInt("filter_type"), draft.getInt("filter_opacity"));
                // Keeps the filter panel's opacity control in step with the restored value.
                filterPanel.setOpacity(filterOpacity);
            }
            JSONArray texts = draft.getJSONArray("texts");
            for (int i = 0; i < texts.length(); i++) {
                JSONObject t = texts.getJSONObject(i);
                TextStickerView sticker = addTextSticker();
                // Any missing key in a sticker object throws JSONException, which ends the restore
                // with false.
                sticker.restoreFromDraft(this, t.getString("text"), t.getInt("text_color"), t.getString("font_key"),
                        t.getString("text_font"), t.getInt("text_case"), t.getInt("gravity"), t.getBoolean("bold"),
                        t.getBoolean("italic"), t.getBoolean("underline"), t.getInt("shadow_color"), t.getInt("shadow_radius"),
                        t.getInt("shadow_x"), t.getInt("shadow_y"), t.getInt("rotation"), t.getInt("scale"), t.getInt("opacity"),
                        (float) t.getDouble("left"), (float) t.getDouble("top"), (float) t.getDouble("pos_x"),
                        (float) t.getDouble("pos_y"), t.getInt("old_width"), t.getInt("old_height"));
            }
            // Leaves the restored design with no sticker selected, whichever one was added last.
            subViewController.clearSelection();
            return true;
        } catch (JSONException | IOException e) {
            // A false result makes onCreate treat the design as new and open the ratio picker.
            Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
