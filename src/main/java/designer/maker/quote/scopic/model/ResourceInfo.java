/*
 * Holds an icon, title, url, thumbnail path and last-modified time for one resource entry, each
 * with a getter and setter and no checks.
 */
package designer.maker.quote.scopic.model;

public class ResourceInfo {
    private String icon;
    private String title;
    private String url;
    private String thumbnailPath;

    /**
     * Starts at 0 until setLastModified is called. It is a long, so large values are not cut to 32
     * bits.
     */
    private long lastModified;

    public String getUrl() {
        return url;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
