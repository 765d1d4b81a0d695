/*
 * A hit test for touch code that checks a point in parent coordinates against a view's laid-out
 * box shifted by its current translation.
 */
package designer.maker.quote.scopic.h;

import android.view.View;

public class TouchUtils {

    /**
     * Hit test in the parent's coordinates, following the view while it is translated.
     */
    public static boolean isPointInView(View v, int x, int y) {
        // Adding 0.5 before truncating rounds a positive translation to the nearest pixel, for
        // example 10.6 becomes 11; both edges count as inside.
        int left = v.getLeft() + (int) (v.getTranslationX() + 0.5f);
        int top = v.getTop() + (int) (v.getTranslationY() + 0.5f);
        return x >= left && x <= left + v.getWidth() && y >= top && y <= top + v.getHeight();
    }
}
