package designer.maker.quote.scopic.model;

/**
 * A picture file's path and whether it is selected (false until set).
 */
public class NamedFlag {

    private String path;

    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
