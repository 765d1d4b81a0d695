package designer.maker.quote.scopic.model;

/**
 * Title and subtitle with an on/off state. active starts false until setActive is called.
 */
public class ToggleItem {

    private String title;
    private String subtitle;

    private boolean active;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isActive() {
        return active;
    }
}
