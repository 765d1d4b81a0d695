/*
 * Pairs a bitmap with a title and a selected flag for one thumbnail. selected starts false.
 */
package designer.maker.quote.scopic.model;

import android.graphics.Bitmap;

public class ThumbnailItem {
    /**
     * Holds the reference as given. This class never copies or recycles the bitmap.
     */
    private Bitmap bitmap;
    private String title;
    private boolean selected;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setIndex(int index) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
