/*
 * A TextView with two wrappers that take sticker-style arguments: setOpacity passes straight to
 * setAlpha, and setShadow passes integer values to setShadowLayer. Only the XML constructor
 * exists.
 */
package designer.maker.quote.scopic.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Preview text of TextColorDialog, styled the way a sticker's text is.
 */
public class TextViewAgency extends TextView {

    public TextViewAgency(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Alpha from 0 to 1.
     */
    public void setOpacity(float alpha) {
        setAlpha(alpha);
    }

    public void setShadow(int radius, int dx, int dy, int color) {
        // The ints are widened to floats; a radius of 0 removes the shadow layer.
        setShadowLayer(radius, dx, dy, color);
    }
}
