/*
 * Binds the text-styling controls to one TextStickerView target set through setTarget. The
 * controls are a horizontal font list, rotation and size seek bars, a color dialog, a font-order
 * dialog, and an adjustment sheet with nudge, centering, alignment, bold/italic/underline and case
 * buttons. Each action first checks targetText for null, then edits the sticker directly.
 * setupFontList loads fonts lazily once the list is laid out, in the order stored by UnlockManager
 * or a default order. selectedFontIndex tracks the highlighted row across taps and reorders, and
 * setTarget syncs the seek bars from the sticker.
 */
package designer.maker.quote.scopic.panel;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.FontAdapter;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.TextStickerView;
import designer.maker.quote.scopic.customview.TextColorDialog;
import designer.maker.quote.scopic.customview.FontArrangeDialog;
import designer.maker.quote.scopic.model.ToggleItem;
import designer.maker.quote.scopic.other.RepeatTouchListener;
import designer.maker.quote.scopic.other.UnlockManager;
import designer.maker.quote.scopic.h.ImageFileUtils;

import java.util.ArrayList;
import java.util.List;

public class TextStylePanel implements View.OnClickListener {

    private MainActivity activity;

    private RecyclerView fontList;

    private List<ToggleItem> fonts;

    private FontAdapter fontAdapter;

    /**
     * Index of the highlighted row in fonts, or -1 (equal to AdapterView.INVALID_POSITION) when
     * none.
     */
    private int selectedFontIndex = -1;

    private SeekBar rotateSeekBar;

    private SeekBar sizeSeekBar;

    private ImageView boldButton;

    private ImageView italicButton;

    private ImageView underlineButton;

    /**
     * Applies the tapped font's typeface, key and path to the target, then moves the highlight;
     * the highlight moves even when there is no target.
     */
    private FontAdapter.OnFontItemClickListener fontSelectListener = new FontAdapter.OnFontItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            if (targetText != null) {
                targetText.setFont(fontAdapter.getTypeface(pos));
                targetText.setKeyOfFont(fonts.get(pos).getKey());
                targetText.setFontPath(fonts.get(pos).getFontPath());
            }
            selectFont(pos);
        }
    };

    /**
     * The shadow is drawn in the same color as the text with zero offsets, the dialog's shadow
     * value going in as the first argument.
     */
    private TextColorDialog.OnColorSelectedListener colorSelectListener = new TextColorDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color, int opacity, int shadow) {
            if (targetText != null) {
                targetText.setOpacity(opacity);
                targetText.setTextColor(color);
                targetText.setShadow(shadow, 0, 0, color);
            }
        }
    };

    /**
     * Each repeat moves the target by 2 along one axis: positive for the forward buttons, negative
     * for the backward ones.
     */
    private RepeatTouchListener repeatTouchListener = new RepeatTouchListener(
            500, 100, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgvForwardX: {
                    if (targetText != null) {
                        targetText.translateX(2);
                    }
                }
                break;
                case R.id.imgvForwardY: {
                    if (targetText != null) {
                        targetText.translateY(2);
                    }
                }
                break;
                case R.id.imgvBackwardX: {
                    if (targetText != null) {
                        targetText.translateX(-2);
                    }
                }
                break;
                case R.id.imgvBackwardY: {
                    if (targetText != null) {
                        targetText.translateY(-2);
                    }
                }
                break;
            }
        }
    });

    private View adjustmentLayout;

    private TextStickerView targetText;

    /**
     * Only user drags are applied, so setProgress calls made in setTarget report fromUser as false
     * and are not written back to the sticker. Rotation progress (0 to 360) goes to setRotation as
     * is, and size progress goes to setScale.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (targetText != null) {
                    if (seekBar == rotateSeekBar) {
                        targetText.setRotation(progress);
                    } else if (seekBar == sizeSeekBar) {
                        targetText.setScale(progress);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public TextStylePanel(MainActivity activity, View root) {
        this.activity = activity;

        ImageView showTextColorPicker = (ImageView) root.findViewById(R.id.btnShowTextColorPicker);
        showTextColorPicker.setOnClickListener(this);

        ImageView arrangeFontBtn = (ImageView) root.findViewById(R.id.btnArrangeFonts);
        arrangeFontBtn.setOnClickListener(this);

        fonts = new ArrayList<>();

        ImageView more = (ImageView) root.findViewById(R.id.imgvMore);
        more.setOnClickListener(this);

        fontList = (RecyclerView) root.findViewById(R.id.rvListFont);
        fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // Starts with a height argument of 0; setupFontList later replaces this adapter with one
        // built from the measured list height.
        fontAdapter = new FontAdapter(activity, fonts, 0);
        fontAdapter.setOnItemClickListener(fontSelectListener);
        fontList.setAdapter(fontAdapter);

        rotateSeekBar = (SeekBar) root.findViewById(R.id.sbRotate);
        // Rotation runs from 0 to 360 starting at 0; size runs from 0 to 1580 starting at 180.
        rotateSeekBar.setMax(360);
        rotateSeekBar.setProgress(0);

        sizeSeekBar = (SeekBar) root.findViewById(R.id.sbSize);
        sizeSeekBar.setMax(1580);
        sizeSeekBar.setProgress(180);

        rotateSeekBar.setOnSeekBarChangeListener(seekBarListener);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        adjustmentLayout = root.findViewById(R.id.layoutTextAdjustment);
        bindControls(adjustmentLayout);
    }

    private void bindControls(View layout) {
        ImageView forPadding = (ImageView) layout.findViewById(R.id.imgvForPadding);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        // On screens wider than 1080 px at density 2.0 or less, the padding image is hidden but
        // keeps its space; otherwise it is removed from layout. For example, 1440 px at density
        // 3.0 gives GONE.
        if (width > 1080 && metrics.density <= 2.0F) {
            forPadding.setVisibility(View.INVISIBLE);
        } else {
            forPadding.setVisibility(View.GONE);
        }

        ImageView forwardX = (ImageView) layout.findViewById(R.id.imgvForwardX);
        ImageView forwardY = (ImageView) layout.findViewById(R.id.imgvForwardY);
        ImageView backwardX = (ImageView) layout.findViewById(R.id.imgvBackwardX);
        ImageView backwardY = (ImageView) layout.findViewById(R.id.imgvBackwardY);

        ImageView close = (ImageView) layout.findViewById(R.id.btnClose);

        // The nudge buttons use a touch listener rather than a click listener so holding one keeps
        // repeating the move.
        forwardX.setOnTouchListener(repeatTouchListener);
        forwardY.setOnTouchListener(repeatTouchListener);
        backwardX.setOnTouchListener(repeatTouchListener);
        backwardY.setOnTouchListener(repeatTouchListener);

        close.setOnClickListener(this);

        ImageView centerX = (ImageView) layout.findViewById(R.id.imgvCenterX);
        ImageView centerY = (ImageView) layout.findViewById(R.id.imgvCenterY);

        centerX.setOnClickListener(this);
        centerY.setOnClickListener(this);

        ImageView alignLeft = (ImageView) layout.findViewById(R.id.imgvAlignLeft);
        ImageView alignCenter = (ImageView) layout.findViewById(R.id.imgvAlignCenter);
        ImageView alignRight = (ImageView) layout.findViewById(R.id.imgvAlignRight);

        boldButton = (ImageView) layout.findViewById(R.id.imgvBold);
        italicButton = (ImageView) layout.findViewById(R.id.imgvItalic);
        underlineButton = (ImageView) layout.findViewById(R.id.imgvUnderline);

        alignLeft.setOnClickListener(this);
        alignCenter.setOnClickListener(this);
        alignRight.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);

        ImageView upperCase = layout.findViewById(R.id.imgvUpperCase);
        ImageView lowerCase = layout.findViewById(R.id.imgvLowerCase);

        upperCase.setOnClickListener(this);
        lowerCase.setOnClickListener(this);
    }

    /**
     * Makes the adjustment sheet visible and slides it in from the bottom.
     */
    private void showAdjustmentPanel() {
        adjustmentLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        adjustmentLayout.startAnimation(animation);
    }

    /**
     * Appends to fonts, so callers run it only while the list is empty. The default branch adds 81
     * items with keys "0" to "80" and paths fonts/<key>.ttf, and selects none. Otherwise the
     * stored string holds keys joined by "-". For example, "3-0-7" gives keys 3, 0, 7 in that
     * order, and the key equal to the target's font key is marked and its index stored. Split keys
     * never contain "-", so the "-1" used without a target matches none.
     */
    private void loadFonts() {
        String storedKeys = UnlockManager.getInstance(activity).getFontKeys();

        String textKey = "-1";
        if (targetText != null) {
            textKey = targetText.getKeyOfFont();
        }

        if (storedKeys.equals("")) {
            // no saved order: list the bundled fonts in their default order
            for (int i = 0; i < 81; i++) {
                ToggleItem item = new ToggleItem();
                item.setKey(String.valueOf(i));
                item.setFontPath("fonts/" + i + ".ttf");
                fonts.add(item);
            }
        } else {
            int posToCheck = 0;
            String[] keys = storedKeys.split("-");
            for (String key : keys) {
                boolean check = false;
                ToggleItem item = new ToggleItem();
                item.setKey(key);
                item.setFontPath("fonts/" + key + ".ttf");

                if (key.equals(textKey)) {
                    check = true;
                    selectedFontIndex = posToCheck;
                }
                // Both branches add the item; the match only decides whether it is marked
                // selected.
                if (check) {
                    fonts.add(item);
                    item.setSelected(true);
                } else {
                    fonts.add(item);
                }

                posToCheck++;
            }
        }

    }

    /**
     * post defers the work until after layout, so getHeight returns the measured height. The empty
     * check makes it run once. The height is the list height minus twice the grid margin: a 200 px
     * list with an 8 px margin gives 184. The new adapter needs the click listener attached again.
     */
    public void setupFontList() {
        fontList.post(new Runnable() {
            @Override
            public void run() {
                if (fonts.isEmpty()) {
                    loadFonts();
                    int height = fontList.getHeight() - (int) activity.getResources().getDimension(R.dimen.margin_item_grid) * 2;
                    fontAdapter = new FontAdapter(activity, fonts, height);
                    fontAdapter.setOnItemClickListener(fontSelectListener);
                    fontList.setAdapter(fontAdapter);
                }
            }
        });
    }

    /**
     * Returns without change on an empty list, when either index is past the end, or when pos is
     * already selected. For example, with 4 selected and 9 tapped, row 4 is cleared and redrawn,
     * then row 9 is marked. A pos of -1 only clears the old row.
     */
    public void selectFont(int pos) {
        if (fonts.isEmpty()) {
            return;
        }

        if (selectedFontIndex < fonts.size() && pos < fonts.size()) {
            if (selectedFontIndex != pos) {
                if (selectedFontIndex != AdapterView.INVALID_POSITION) {
                    fonts.get(selectedFontIndex).setSelected(false);
                    fontAdapter.notifyItemChanged(selectedFontIndex);
                }

                if (pos != AdapterView.INVALID_POSITION) {
                    fonts.get(pos).setSelected(true);
                    fontAdapter.notifyItemChanged(pos);
                }
                selectedFontIndex = pos;
            }
        }
    }

    /**
     * Syncs both seek bars from the sticker, with the rotation truncated to an int; a null target
     * leaves the bars as they were. The font highlight and style buttons are not updated here.
     */
    public void setTarget(TextStickerView targetText) {
        this.targetText = targetText;

        if (this.targetText != null) {
            rotateSeekBar.setProgress((int) this.targetText.getRotationDegrees());
            sizeSeekBar.setProgress(this.targetText.getScale());
        }
    }

    /**
     * Returns early until bindControls has found the three buttons; the colorClicked background
     * marks each active style.
     */
    public void updateStyleButtons() {
        if (boldButton == null || italicButton == null || underlineButton == null) {
            return;
        }

        if (targetText.bold) {
            boldButton.setBackgroundResource(R.color.colorClicked);
        } else {
            boldButton.setBackgroundResource(android.R.color.transparent);
        }

        if (targetText.italic) {
            italicButton.setBackgroundResource(R.color.colorClicked);
        } else {
            italicButton.setBackgroundResource(android.R.color.transparent);
        }

        if (targetText.underline) {
            underlineButton.setBackgroundResource(R.color.colorClicked);
        } else {
            underlineButton.setBackgroundResource(android.R.color.transparent);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShowTextColorPicker: {
                if (targetText != null) {
                    // The dialog shows the target's own text and typeface as its preview.
                    TextColorDialog dialog = new TextColorDialog(activity, targetText);
                    dialog.setOnColorSelectedListener(colorSelectListener);
                    dialog.setPreviewText(targetText.getText());
                    dialog.setPreviewTypeface(targetText.getFont());
                    dialog.show();
                }
            }
            break;
            case R.id.btnArrangeFonts: {
                // The dialog is given the panel's fonts list. The reorder result replaces that
                // list's contents in place, so the adapter keeps the same list object.
                FontArrangeDialog arrangeDialog = new FontArrangeDialog(activity, fonts);
                arrangeDialog.show();
                arrangeDialog.setListener(new FontArrangeDialog.FontArrangedListener() {
                    @Override
                    public void onFontsArranged(List<ToggleItem> newFonts) {
                        fonts.clear();
                        fonts.addAll(newFonts);
                        fontAdapter.notifyDataSetChanged();

                        for (int i = 0; i < fonts.size(); i++) {
                            // selectedFontIndex follows the target's font key, or with no target the
                            // highlighted font, to its place in the new order.
                            if (targetText != null ? targetText.getKeyOfFont().equals(fonts.get(i).getKey()) : fonts.get(i).isSelected()) {
                                selectedFontIndex = i;
                            }
                        }
                    }
                });
            }
            break;
            case R.id.imgvAlignLeft: {
                if (targetText != null) {
                    targetText.setTextAlign(Gravity.START);
                }
            }
            break;
            case R.id.imgvAlignCenter: {
                if (targetText != null) {
                    targetText.setTextAlign(Gravity.CENTER);
                }
            }
            break;
            case R.id.imgvAlignRight: {
                if (targetText != null) {
                    targetText.setTextAlign(Gravity.END);
                }
            }
            break;
            case R.id.imgvBold: {
                if (targetText != null) {
                    //if is bold
                    if (targetText.bold) {
                        //if is italic
                        if (targetText.italic) {
                            targetText.applyItalic();
                        }
                        //is not italic
                        else {
                            targetText.removeStyles();
                        }
                    }
                    //if is not bold
                    else {
                        //if is italic
                        if (targetText.italic) {
                            targetText.applyBoldItalic();
                        }
                        //if is not italic
                        else {
                            targetText.applyBold();
                        }
                    }

                    updateStyleButtons();
                }
            }
            break;
            case R.id.imgvItalic: {
                if (targetText != null) {
                    //if is italic
                    if (targetText.italic) {
                        //if is bold
                        if (targetText.bold) {
                            targetText.applyBold();
                        }
                        //if is not bold
                        else {
                            targetText.removeStyles();
                        }
                    }
                    //if is not italic
                    else {
                        //if is bold
                        if (targetText.bold) {
                            targetText.applyBoldItalic();
                        }
                        //is not bold
                        else {
                            targetText.applyItalic();
                        }
                    }
                    updateStyleButtons();
                }
            }
            break;
            case R.id.imgvUnderline: {
                if (targetText != null) {
                    // Underline toggles on its own, independent of the bold and italic
                    // combination.
                    if (targetText.underline) {
                        targetText.removeUnderline();
                    } else {
                        targetText.applyUnderline();
                    }
                    updateStyleButtons();
                }
            }
            break;
            case R.id.imgvUpperCase: {
                if (targetText != null) {
                    // After the case change, the current bold and italic combination is applied
                    // again from the sticker's flags.
                    targetText.setUpperCase();

                    if (!targetText.bold) {
                        if (targetText.italic) {
                            targetText.applyItalic();
                        } else {
                            targetText.removeStyles();
                        }
                    } else {
                        if (targetText.italic) {
                            targetText.applyBoldItalic();
                        } else {
                            targetText.applyBold();
                        }
                    }

                }
            }
            break;
            case R.id.imgvLowerCase: {
                if (targetText != null) {
                    // As with upper case, the current bold and italic combination is applied again
                    // after the change.
                    targetText.setLowerCase();

                    if (!targetText.bold) {
                        if (targetText.italic) {
                            targetText.applyItalic();
                        } else {
                            targetText.removeStyles();
                        }
                    } else {
                        if (targetText.italic) {
                            targetText.applyBoldItalic();
                        } else {
                            targetText.applyBold();
                        }
                    }

                }
            }
            break;
            case R.id.imgvCenterX: {
                if (targetText != null) {
                    targetText.centerHorizontally();
                }
            }
            break;
            case R.id.imgvCenterY: {
                if (targetText != null) {
                    targetText.centerVertically();
                }
            }
            break;
            case R.id.imgvMore: {
                showAdjustmentPanel();
            }
            break;
            case R.id.btnClose: {
                // Acts only while the sheet is visible; it is set GONE and then slides out to the
                // bottom.
                if (ImageFileUtils.isVisible(adjustmentLayout)) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.out_to_bottom);
                    adjustmentLayout.setVisibility(View.GONE);
                    adjustmentLayout.startAnimation(animation);
                }
            }
            break;
        }
    }
}
