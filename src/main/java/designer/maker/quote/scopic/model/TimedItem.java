/*
 * Holds a title and a long timestamp, which starts at 0 until setTimestamp is called.
 */
package designer.maker.quote.scopic.model;

public class TimedItem {
    private String title;

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setIndex(int index) {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
