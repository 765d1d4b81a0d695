package designer.maker.quote.scopic.model;

/**
 * A font: its asset path and key, and whether it is the selected one (false until setSelected).
 */
public class ToggleItem {

    private String fontPath;
    private String key;

    private boolean selected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public boolean isSelected() {
        return selected;
    }
}
