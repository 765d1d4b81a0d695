/*
 * Data holder that FilterConfigLoader fills from one filter config entry. It also carries a
 * selected flag for the UI, which starts false and which the loader never sets.
 */
package designer.maker.quote.scopic.model;

public class FilterItem {

    /**
     * Kept in its config form. The loader decodes it with ImageFileUtils.decodeBase64 only for the
     * purchase check.
     */
    private String sku;
    private String key;
    private String name;
    private String icon;
    private String belongTo;

    private int number;

    /**
     * When filterByType is on, the loader keeps an entry only if this equals 68.
     */
    private int type;

    private boolean selected;

    public String getBelongTo() {
        return belongTo;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}
