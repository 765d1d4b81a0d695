/*
 * Keeps the ordered list of TextStickerView on a canvas ViewGroup and the one that is selected,
 * and keeps TextStylePanel pointed at that selection. Each sticker gets this controller through
 * setSubViewController. A touch start on a sticker shows the text panel in MainActivity, and a
 * touch end points the panel back at the selection. The list order is the order in which stickers
 * were added.
 */
package designer.maker.quote.scopic.other;

import android.view.ViewGroup;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.TextStickerView;
import designer.maker.quote.scopic.panel.TextStylePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the text stickers on the canvas and the selected one, which is the Text panel's target.
 */
public class SubViewController {
    private MainActivity activity;
    private ViewGroup canvas;
    private TextStylePanel textStylePanel;
    /**
     * Returned as is by getStickers, so callers see and can change this same list.
     */
    private List<TextStickerView> stickers = new ArrayList<>();
    private TextStickerView selected;

    public SubViewController(MainActivity activity, ViewGroup canvas, TextStylePanel textStylePanel) {
        this.activity = activity;
        this.canvas = canvas;
        this.textStylePanel = textStylePanel;
    }

    /**
     * Puts the sticker on the canvas, over everything drawn before it, and selects it.
     */
    public void addTextSticker(TextStickerView sticker) {
        sticker.setSubViewController(this);
        // The position is the count before adding, so the first sticker gets 0 and the next 1.
        sticker.setPosInParent(stickers.size());
        stickers.add(sticker);
        // Added last, so it is drawn above the earlier children and fills the canvas.
        canvas.addView(sticker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectTextSticker(sticker);
    }

    public List<TextStickerView> getStickers() {
        return stickers;
    }

    public void selectTextSticker(TextStickerView sticker) {
        selected = sticker;
        textStylePanel.setTarget(sticker);
        // Refreshed after retargeting so the style buttons show the new sticker's state.
        textStylePanel.updateStyleButtons();
    }

    public void clearSelection() {
        selected = null;
        // Unlike selectTextSticker, this does not refresh the style buttons.
        textStylePanel.setTarget(null);
    }

    public TextStickerView getTextView() {
        return selected;
    }

    public void onTouchStarted() {
        activity.showPanel(MainActivity.PANEL_TEXT);
    }

    /**
     * The bars follow the sticker once the finger lifts.
     */
    public void onTouchFinished() {
        // Passes null if the selection was cleared meanwhile.
        textStylePanel.setTarget(selected);
    }
}
