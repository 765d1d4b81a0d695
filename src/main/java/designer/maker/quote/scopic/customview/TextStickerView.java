/*
 * Draws a draggable, rotatable and scalable text sticker: a FrameLayout holding one inflated
 * TextView. The position is kept in fields and applied in dispatchDraw as a canvas translation and
 * rotation, not through layout. On the first draw dispatchDraw centres the sticker in the parent
 * size given by setParentSize. On later draws it keeps the text centred where it was as its size
 * changes, and it refreshes textBounds and an inverse rotation matrix. onTouchEvent uses these to
 * hit-test touches and drag the sticker. Style, case, shadow, scale and opacity setters change the
 * TextView and record values that getDraft writes to JSON and restoreFromDraft applies again.
 */
package designer.maker.quote.scopic.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.FontAdapter;
import designer.maker.quote.scopic.other.SubViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class TextStickerView extends FrameLayout {
    /**
     * Size as a percentage. The text size factor is scale / 100 + 0.2, so the default 200 gives
     * 2.2 and 150 gives 1.7.
     */
    private int scale;
    private int width;
    private int height;
    /**
     * Set by setParentSize. Used to centre the sticker on the first draw and in centerHorizontally
     * and centerVertically.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * TextView size at the last draw, or just before setScale resized it. dispatchDraw compares it
     * with the new size to keep the centre fixed.
     */
    private int oldWidth;
    private int oldHeight;
    /**
     * Half of the current width and height. This is the rotation pivot in the already translated
     * canvas.
     */
    public int pivotX;
    public int pivotY;
    private int gravity;
    private int shadowColor;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;
    private int textColor;
    /**
     * Defaults to 300 and is only stored and saved in the draft.
     */
    private int type;
    private int opacity;
    /**
     * Stored and returned for callers; getDraft does not save it.
     */
    private int posOfShadowColor;
    private int posOfTextColor;
    /**
     * 900 by default; setUpperCase makes it 901 and setLowerCase 902.
     */
    private int textCase;
    private String fontKey;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    private Activity activity;
    /**
     * Rotates by minus the sticker's angle around its centre, turning a touch point back into the
     * unrotated frame where textBounds can test it.
     */
    private Matrix matrix;
    private float rotation = 0.0f;
    /**
     * -1 means no pointer is tracked.
     */
    private int activePointerId = -1;
    /**
     * Canvas translation used to draw the TextView. After every initialized draw it equals myLeft
     * and myTop, and drags move both pairs together.
     */
    private float posX;
    private float posY;
    private float myLeft;
    private float myTop;
    float centerX;
    float centerY;
    private int belongTo;

    /**
     * Unrotated rectangle of the text in this view's coordinates, used to hit-test touches.
     */
    private RectF textBounds;
    /**
     * While false, the next draw centres the sticker in the parent. restoreFromDraft sets it to
     * true so the saved position is kept.
     */
    private boolean initialized;
    /**
     * The TextView size in pixels as inflated, before any scale factor.
     */
    private float baseTextSize;
    private float scaleFactor;
    private String fontPath;
    private GestureDetector gestureDetector;
    private DoubleTapListener listener;
    private int posInParent;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While true, moves are handled even
     * outside textBounds.
     */
    private boolean touching;
    private SubViewController subViewController;
    private TextView textView;

    public interface DoubleTapListener {
        void onStickerDoubleTap(MotionEvent motionEvent);
    }

    private class TextGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent e) {
            if (TextStickerView.this.listener != null) {
                TextStickerView.this.listener.onStickerDoubleTap(e);
            }
            return true;
        }

        /**
         * Returning true on down lets the detector go on to recognise the second tap.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    public TextStickerView(Context context) {
        this(context, null, 0);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scaleFactor = 2.0f;
        this.touching = false;
        this.posOfTextColor = 0;
        this.posOfShadowColor = 0;
        View v = View.inflate(context, R.layout.sol_text_view, null);
        // -1 for both sizes means MATCH_PARENT, so the TextView lays out over the whole frame.
        addView(v, -1, -1);
        this.textView = (TextView) v.findViewById(R.id.tvSol);
        // Placeholder shown until the user edits the sticker.
        this.textView.setText("DOUBLE TAP TO EDIT TEXT");
        initState(context);
    }

    /**
     * Sets the defaults a new sticker starts from. With scale 200 the factor is 2.2, so a 40 px
     * base text size becomes 88 px.
     */
    private void initState(Context context) {
        this.gestureDetector = new GestureDetector(context, new TextGestureListener());
        this.textBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.matrix = new Matrix();
        this.initialized = false;
        this.scale = 200;
        this.baseTextSize = this.textView.getTextSize();
        this.scaleFactor = ((float) this.scale) / 100.0f;
        this.scaleFactor += 0.2f;
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize * this.scaleFactor);
        this.opacity = 255;
        this.fontPath = "fonts/0.ttf";
        this.textColor = Color.BLACK;
        this.shadowColor = Color.BLACK;
        this.textCase = 900;
        this.type = 300;
        this.fontKey = "0";
    }

    public void clearBackground() {
        this.textView.setBackgroundResource(R.drawable.box_clear);
    }

    /**
     * Moves the sticker horizontally by offset pixels. It updates the drawing offset, the bounds,
     * the last touch point and the matrix together, so hit-testing matches the new place before
     * the next draw.
     */
    public void translateX(int offset) {
        this.posX += (float) offset;
        this.myLeft += (float) offset;
        this.lastTouchX += (float) offset;
        invalidate();
        // textBounds is refreshed here because a drag only refreshes it when the finger lifts.
        this.textBounds.set(this.myLeft, this.myTop, this.myLeft + ((float) this.width), this.myTop + ((float) this.height));
        this.centerX = this.textBounds.left + (this.textBounds.width() / 2.0f);
        this.centerY = this.textBounds.top + (this.textBounds.height() / 2.0f);
        this.matrix.setRotate(-this.rotation, this.centerX, this.centerY);
    }

    /**
     * Must be called before the first draw; otherwise both sizes are 0 and the sticker starts at
     * minus half its own size.
     */
    public void setParentSize(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
    }

    public void setShadow(int shadowRadius, int shadowX, int shadowY, int shadowColor) {
        this.shadowRadius = shadowRadius;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        this.shadowColor = shadowColor;
        this.textView.setShadowLayer((float) shadowRadius, (float) shadowX, (float) shadowY, shadowColor);
    }

    // Restores the sticker's state from saved draft values.
    public void restoreFromDraft(Context context, String text, int textColor, String fontKey, String fontPath, int textCase,
            int gravity, boolean bold, boolean italic, boolean underline, int shadowColor, int shadowRadius,
            int shadowX, int shadowY, int rotation, int scale, int opacity, float myLeft, float myTop, float posX,
            float posY, int oldWidth, int oldHeight) {
        // New detector, bounds and matrix replace whatever the sticker had, so restoring onto a
        // used sticker keeps no old touch state.
        this.gestureDetector = new GestureDetector(context, new TextGestureListener());
        this.textBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.matrix = new Matrix();
        this.initialized = true;
        // The draft holds the shown plain text, so it is set as is and not parsed as markup.
        this.textView.setText(text);
        // Case is converted before the styles, since it rewrites the text without them.
        if (textCase == 901) {
            setUpperCase();
        } else if (textCase == 902) {
            setLowerCase();
        }
        this.textColor = textColor;
        this.textView.setTextColor(textColor);
        this.gravity = gravity;
        this.textView.setGravity(gravity);
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        // Each apply method resets the other flags. If several flags are set, underline wins, then
        // bold with italic, while bold alone and italic alone each apply.
        if (underline) {
            applyUnderline();
        } else if (bold && italic) {
            applyBoldItalic();
        } else {
            if (bold) {
                applyBold();
            }
            if (italic) {
                applyItalic();
            }
        }
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        // setShadow stores the same four values again and also applies the shadow layer to the
        // TextView.
        setShadow(shadowRadius, shadowX, shadowY, shadowColor);
        this.rotation = (float) rotation;
        this.scale = scale;
        // This uses the same formula as setScale. oldWidth and oldHeight, however, come from the
        // draft below, so the first draw keeps the saved centre as the text reaches its restored
        // size.
        this.scaleFactor = ((float) scale) / 100.0f + 0.2f;
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize * this.scaleFactor);
        this.opacity = opacity;
        this.textView.setAlpha(((float) opacity) / 255.0f);
        this.myLeft = myLeft;
        this.myTop = myTop;
        this.posX = posX;
        this.posY = posY;
        this.oldWidth = oldWidth;
        this.oldHeight = oldHeight;
        // fontPath alone selects the typeface; fontKey is only stored so the next draft can save
        // it.
        this.fontPath = fontPath;
        this.fontKey = fontKey;
        this.textView.setTypeface(FontAdapter.FontCache.loadTypeface(context, fontPath));
        invalidate();
    }

    /**
     * Only posX changes. The next draw keeps it unless the width differs from oldWidth. Example: a
     * parent of 1080 and a text width of 480 give 300, using integer division.
     */
    public void centerHorizontally() {
        this.posX = (float) ((this.parentWidth - this.textView.getWidth()) / 2);
        invalidate();
    }

    public void translateY(int offset) {
        this.posY += (float) offset;
        this.myTop += (float) offset;
        this.lastTouchY += (float) offset;
        invalidate();
        this.textBounds.set(this.myLeft, this.myTop, this.myLeft + ((float) this.width), this.myTop + ((float) this.height));
        this.centerX = this.textBounds.left + (this.textBounds.width() / 2.0f);
        this.centerY = this.textBounds.top + (this.textBounds.height() / 2.0f);
        this.matrix.setRotate(-this.rotation, this.centerX, this.centerY);
    }

    /**
     * Same as centerHorizontally but vertical: a parent height of 1920 and a text height of 200
     * give 860.
     */
    public void centerVertically() {
        this.posY = (float) ((this.parentHeight - this.textView.getHeight()) / 2);
        invalidate();
    }

    /**
     * The selection ends are swapped so that start is not after end. The text is then rebuilt from
     * its plain string, so the shown text keeps no spans at all, while the bold and italic flags
     * are left as they were.
     */
    public void removeUnderline() {
        int start = this.textView.getSelectionStart();
        int end = this.textView.getSelectionEnd();
        if (start > end) {
            start = this.textView.getSelectionEnd();
            end = this.textView.getSelectionStart();
        }
        String str = String.valueOf(this.textView.getText());
        Spannable spannableString = new SpannableString(str);
        for (Object span : spannableString.getSpans(start, end, UnderlineSpan.class)) {
            spannableString.removeSpan(span);
        }
        this.textView.setText(spannableString);
        this.underline = false;
    }

    /**
     * Works out where to draw before drawing the child. After the first draw, a size change shifts
     * the top-left by half the growth. Example: posX 100 with width growing from 200 to 260 gives
     * myLeft 70, so the centre stays at 200. Odd growth loses half a pixel to integer division.
     */
    protected void dispatchDraw(Canvas canvas) {
        if (this.initialized) {
            this.width = this.textView.getWidth();
            this.height = this.textView.getHeight();
            this.myLeft = this.posX - ((float) ((this.width - this.oldWidth) / 2));
            this.myTop = this.posY - ((float) ((this.height - this.oldHeight) / 2));
            this.oldWidth = this.width;
            this.oldHeight = this.height;
            this.posX = this.myLeft;
            this.posY = this.myTop;
            this.pivotX = this.width / 2;
            this.pivotY = this.height / 2;
            this.textBounds.set(this.myLeft, this.myTop, this.myLeft + ((float) this.width), this.myTop + ((float) this.height));
        } else {
            this.width = this.textView.getWidth();
            this.height = this.textView.getHeight();
            this.oldWidth = this.width;
            this.oldHeight = this.height;
            // First draw: centre in the parent. Example: a parent of 1080 and a text width of 480
            // give 300.
            this.myLeft = (float) ((this.parentWidth - this.textView.getWidth()) / 2);
            this.myTop = (float) ((this.parentHeight - this.textView.getHeight()) / 2);
            this.posX = this.myLeft;
            this.posY = this.myTop;
            this.textBounds.set(this.myLeft, this.myTop, this.myLeft + ((float) this.width), this.myTop + ((float) this.height));
            this.pivotX = this.width / 2;
            this.pivotY = this.height / 2;
            this.initialized = true;
        }
        this.centerX = this.textBounds.left + (this.textBounds.width() / 2.0f);
        this.centerY = this.textBounds.top + (this.textBounds.height() / 2.0f);
        // The canvas pivot (posX + pivotX) equals centerX because posX equals myLeft here. The
        // drawn rotation and the inverse matrix therefore turn around the same point.
        this.matrix.setRotate(-this.rotation, this.centerX, this.centerY);
        canvas.save();
        canvas.translate(this.posX, this.posY);
        canvas.rotate(this.rotation, (float) this.pivotX, (float) this.pivotY);
        // The TextView stays laid out at this view's origin; only the translated and rotated
        // canvas moves what it draws.
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * The text is rebuilt from its plain string before the span is set, so earlier bold, italic or
     * underline spans are dropped.
     */
    public void applyBold() {
        String str = String.valueOf(this.textView.getText());
        Spannable spannableString = new SpannableString(str);
        // Only one style is present at a time.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
        this.textView.setText(spannableString);
        this.bold = true;
        this.italic = false;
        this.underline = false;
    }

    /**
     * Like applyBold, but with one combined bold-italic span over the whole text.
     */
    public void applyBoldItalic() {
        String str = String.valueOf(this.textView.getText());
        Spannable spannableString = new SpannableString(str);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, str.length(), 0);
        this.textView.setText(spannableString);
        this.bold = true;
        this.italic = true;
        this.underline = false;
    }

    public void applyItalic() {
        String str = String.valueOf(this.textView.getText());
        Spannable spannableString = new SpannableString(str);
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), 0);
        this.textView.setText(spannableString);
        this.italic = true;
        this.bold = false;
        this.underline = false;
    }

    public int getBelongTo() {
        return this.belongTo;
    }

    public int getCurrentGravity() {
        return this.gravity;
    }

    /**
     * Packs every value restoreFromDraft takes into a new JSONObject. Text is saved as a plain
     * string, so the style flags are what let a restore rebuild the spans. If a put throws, for
     * example on a rotation that is NaN, the keys after it are missing from the result.
     */
    public JSONObject getDraft() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("text", this.textView.getText().toString());
            jObj.put("type", this.type);
            jObj.put("rotation", (double) this.rotation);
            jObj.put("scale", this.scale);
            jObj.put("opacity", this.opacity);
            jObj.put("text_color", this.textColor);
            jObj.put("text_font", this.fontPath);
            jObj.put("font_key", this.fontKey);
            jObj.put("text_case", this.textCase);
            jObj.put("gravity", this.gravity);
            jObj.put("bold", this.bold);
            jObj.put("italic", this.italic);
            jObj.put("underline", this.underline);
            jObj.put("shadow_color", this.shadowColor);
            jObj.put("shadow_radius", this.shadowRadius);
            jObj.put("shadow_x", this.shadowX);
            jObj.put("shadow_y", this.shadowY);
            jObj.put("left", (double) this.myLeft);
            jObj.put("top", (double) this.myTop);
            jObj.put("pos_x", (double) this.posX);
            jObj.put("pos_y", (double) this.posY);
            jObj.put("old_width", this.oldWidth);
            jObj.put("old_height", this.oldHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    public Typeface getFont() {
        return this.textView.getTypeface();
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public String getKeyOfFont() {
        return this.fontKey;
    }

    public float getMyLeft() {
        return this.myLeft;
    }

    public float getMyTop() {
        return this.myTop;
    }

    public int getOldH() {
        return this.oldHeight;
    }

    public int getOldW() {
        return this.oldWidth;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public int getPosInParent() {
        return this.posInParent;
    }

    public int getPosOfShadowColor() {
        return this.posOfShadowColor;
    }

    public int getPosOfTextColor() {
        return this.posOfTextColor;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public float getRotationDegrees() {
        return this.rotation;
    }

    public int getScale() {
        return this.scale;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public int getShadowRadius() {
        return this.shadowRadius;
    }

    public int getShadowX() {
        return this.shadowX;
    }

    public int getShadowY() {
        return this.shadowY;
    }

    /**
     * Returns plain text, without spans.
     */
    public String getText() {
        return this.textView.getText().toString();
    }

    public int getTextCase() {
        return this.textCase;
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Rebuilds from plain text with a normal style span, which also drops the underline.
     */
    public void removeStyles() {
        String str = String.valueOf(this.textView.getText());
        Spannable spannableString = new SpannableString(str);
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), 0);
        this.textView.setText(spannableString);
        this.bold = false;
        this.italic = false;
        this.underline = false;
    }

    /**
     * Like the other apply methods, this rebuilds the text from its plain string, so only the
     * underline span remains.
     */
    public void applyUnderline() {
        String str = String.valueOf(this.textView.getText());
        Spannable spannableString = new SpannableString(str);
        spannableString.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        this.textView.setText(spannableString);
        this.underline = true;
        this.bold = false;
        this.italic = false;
    }

    /**
     * Replaces the text with its plain lower-cased string in the default locale, which drops spans
     * but leaves the style flags unchanged.
     */
    public void setLowerCase() {
        this.textCase = 902;
        this.textView.setText(this.textView.getText().toString().toLowerCase());
    }

    /**
     * Works like setLowerCase but upper-cases. Text typed later is not converted.
     */
    public void setUpperCase() {
        this.textCase = 901;
        this.textView.setText(this.textView.getText().toString().toUpperCase());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Touches are mapped through the inverse rotation matrix so the unrotated textBounds can be
     * tested. A touch outside the bounds, or any move while no drag is underway, returns false so
     * the views beneath get it. The GestureDetector sees every accepted event first, so a double
     * tap also passes through the down and up cases below.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        float[] pos = new float[]{ev.getX(), ev.getY()};
        this.matrix.mapPoints(pos);
        if (!this.textBounds.contains(pos[0], pos[1]) || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!this.touching) {
                return false;
            }
        }
        this.gestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // The controller clears any selection before selecting this sticker, so only this one
            // ends up selected.
            case MotionEvent.ACTION_DOWN:
                if (this.subViewController != null) {
                    this.subViewController.onTouchStarted();
                    this.subViewController.clearSelection();
                    this.subViewController.selectTextSticker(this);
                }
                float x = ev.getX();
                float y = ev.getY();
                this.lastTouchX = x;
                this.lastTouchY = y;
                this.activePointerId = ev.getPointerId(0);
                this.touching = true;
                break;
            case MotionEvent.ACTION_UP:
            // A cancel ends the drag as a lift does.
            case MotionEvent.ACTION_CANCEL:
                if (this.subViewController != null) {
                    this.subViewController.onTouchFinished();
                }
                this.activePointerId = -1;
                // Bounds are refreshed here because moves only shift myLeft and myTop; the
                // touching flag covered hit-testing during the drag.
                this.textBounds.set(this.myLeft, this.myTop, this.myLeft + ((float) this.width), this.myTop + ((float) this.height));
                this.touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a last x of 50 and a new x of 62 give dx 12, which is added to both the
                // drawing offset and the bounds origin.
                int pointerIndex = ev.findPointerIndex(this.activePointerId);
                float transX = ev.getX(pointerIndex);
                float transY = ev.getY(pointerIndex);
                float dx = transX - this.lastTouchX;
                float dy = transY - this.lastTouchY;
                this.posX += dx;
                this.posY += dy;
                this.myLeft += dx;
                this.myTop += dy;
                this.lastTouchX = transX;
                this.lastTouchY = transY;
                invalidate();
                break;
            // If the lifted pointer was the one being tracked, tracking moves to the other of the
            // first two pointers. Its position becomes the new last point, so the sticker does not
            // jump.
            case MotionEvent.ACTION_POINTER_UP:
                int upPointerIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(upPointerIndex) == this.activePointerId) {
                    pointerIndex = upPointerIndex == 0 ? 1 : 0;
                    this.lastTouchX = ev.getX(pointerIndex);
                    this.lastTouchY = ev.getY(pointerIndex);
                    this.activePointerId = ev.getPointerId(pointerIndex);
                    break;
                }
                break;
        }
        // Any event that passed the hit test is consumed.
        return true;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBelongTo(int belongTo) {
        this.belongTo = belongTo;
    }

    /**
     * Only the shown typeface changes. fontPath and fontKey, which getDraft saves, are set
     * separately through setFontPath and setKeyOfFont.
     */
    public void setFont(Typeface font) {
        this.textView.setTypeface(font);
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setKeyOfFont(String fontKey) {
        this.fontKey = fontKey;
    }

    public void setListener(DoubleTapListener listener) {
        this.listener = listener;
    }

    /**
     * Opacity runs from 0 to 255 and maps to an alpha of 0 to 1; 128 gives about 0.5.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        this.textView.setAlpha(((float) opacity) / 255.0f);
    }

    public void setPosInParent(int pos) {
        this.posInParent = pos;
    }

    public void setPosOfShadowColor(int posOfShadowColor) {
        this.posOfShadowColor = posOfShadowColor;
    }

    public void setPosOfTextColor(int posOfTextColor) {
        this.posOfTextColor = posOfTextColor;
    }

    /**
     * This replaces View.setRotation. The view itself stays unrotated, and the angle is applied in
     * dispatchDraw, which also rebuilds the hit-test matrix.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidate();
    }

    /**
     * The current TextView size is recorded before the resize, so the next draw can shift the
     * top-left by half the change and keep the centre. Example: scale 150 gives a factor of 1.7.
     */
    public void setScale(int scale) {
        this.oldWidth = this.textView.getWidth();
        this.oldHeight = this.textView.getHeight();
        this.scale = scale;
        this.scaleFactor = ((float) scale) / 100.0f;
        this.scaleFactor += 0.2f;
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize * this.scaleFactor);
        invalidate();
    }

    public void setSubViewController(SubViewController subViewController) {
        this.subViewController = subViewController;
    }

    /**
     * The spans are shown as given. Style flags and textCase are not updated.
     */
    public void setText(Spanned text) {
        this.textView.setText(text);
    }

    /**
     * Newlines become <br /> because HTML parsing would otherwise fold them into spaces. Any
     * markup in the text is interpreted, and the two version branches together cover every SDK
     * level.
     */
    public void setText(String text) {
        String newText = text.replace("\n", "<br />");
        Spanned result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(newText, Html.FROM_HTML_MODE_COMPACT);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            result = Html.fromHtml(newText);
        }
        this.textView.setText(result);
    }

    /**
     * The gravity is also stored so getDraft can save it.
     */
    public void setTextAlign(int gravity) {
        this.gravity = gravity;
        this.textView.setGravity(gravity);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.textView.setTextColor(color);
    }

    public void setType(int type) {
        this.type = type;
    }
}
