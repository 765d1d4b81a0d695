package designer.maker.quote.scopic.model;

import android.graphics.drawable.GradientDrawable;

/**
 * Named gradient direction. Only the three-argument constructor sets name and orientation, so
 * after the no-argument constructor both stay null. reversed can change later.
 */
public class GradientItem {

    private String name;

    private boolean reversed;

    private GradientDrawable.Orientation orientation;

    public GradientItem() {
    }

    public GradientItem(String name, GradientDrawable.Orientation orientation, boolean reversed){
        this.name = name;
        this.orientation = orientation;
        this.reversed = reversed;
    }

    public String getName() {
        return name;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }

    public boolean isReversed() {
        return reversed;
    }
}
