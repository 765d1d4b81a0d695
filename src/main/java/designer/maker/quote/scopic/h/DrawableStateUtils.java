/*
 * A single static helper that resets a Drawable to the empty state set.
 */
package designer.maker.quote.scopic.h;

import android.graphics.drawable.Drawable;

public class DrawableStateUtils {

    /**
     * Drops pressed/focused states, so a recycled row does not keep a ripple. Null is ignored.
     */
    public static void clearDrawableState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(new int[0]);
        }
    }
}
