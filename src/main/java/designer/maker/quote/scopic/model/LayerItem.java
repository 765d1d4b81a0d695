package designer.maker.quote.scopic.model;

/**
 * Layer row with title, icon, visibility, order and count. The numbers start at 0 and visible
 * starts false until set.
 */
public class LayerItem {
    private String icon;
    private String title;

    private boolean visible;

    private int order;

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

}
