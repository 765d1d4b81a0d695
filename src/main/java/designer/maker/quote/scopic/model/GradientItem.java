package designer.maker.quote.scopic.model;

import android.graphics.drawable.GradientDrawable;

/**
 * Named gradient direction. Only the three-argument constructor sets name and orientation, so
 * after the no-argument constructor both stay null. selected can change later.
 */
public class GradientItem {

    private String name;

    private boolean selected;

    private GradientDrawable.Orientation orientation;

    public GradientItem() {
    }

    public GradientItem(String name, GradientDrawable.Orientation orientation, boolean selected){
        this.name = name;
        this.orientation = orientation;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }

    public boolean isSelected() {
        return selected;
    }
}
