/*
 * Holds an entry's key, name and icon plus a selected flag. selected starts false, and the strings
 * start null until set.
 */
package designer.maker.quote.scopic.model;

public class ConfigItem {
    private String key;
    private String name;
    /**
     * Stored exactly as given. No prefix or path check is applied.
     */
    private String icon;

    private boolean selected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
    }

    public String getIcon() {
        return icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
