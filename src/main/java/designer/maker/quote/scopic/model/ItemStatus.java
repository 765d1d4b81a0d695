/*
 * Holds a title, a subtitle and an enabled flag for one status row. enabled starts false, and the
 * strings start null.
 */
package designer.maker.quote.scopic.model;

public class ItemStatus {
    private String title;
    private String subtitle;

    /**
     * Stays false until setEnabled(true) is called.
     */
    private boolean enabled;

    public String getSubtitle() {
        return subtitle;
    }

    public void setLabel(String label) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
