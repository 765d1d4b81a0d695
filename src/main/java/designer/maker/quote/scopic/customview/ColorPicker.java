/*
 * A ColorPickerView from the jrummyapps colour picker library with only the XML-inflation
 * constructor, so it can be placed in a layout but not built in code from a Context alone.
 */
package designer.maker.quote.scopic.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.jrummyapps.android.colorpicker.ColorPickerView;

/**
 * The colour wheel of the text and gradient colour dialogs; setColor and getColor come from
 * ColorPickerView.
 */
public class ColorPicker extends ColorPickerView {

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
