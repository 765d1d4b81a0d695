package designer.maker.quote.scopic.model;

/**
 * Element entry with the same sku, key and belongTo identity as the config items, plus size and
 * position. Numeric fields start at 0 and selected starts false.
 */
public class ElementItem {
    private String sku;
    private String key;
    private String name;
    private String content;
    private String belongTo;

    private int size;
    private int position;

    private boolean selected;

    public String getName() {
        return name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSize() {
        return size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getPosition() {
        return position;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSku() {
        return sku;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }
}
