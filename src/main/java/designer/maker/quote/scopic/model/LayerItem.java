package designer.maker.quote.scopic.model;

/**
 * Quote category with title, icon, selection, order and count. The numbers start at 0 and selected
 * starts false until set.
 */
public class LayerItem {
    private String icon;
    private String title;

    private boolean selected;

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

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public boolean isSelected() {
        return selected;
    }

}
