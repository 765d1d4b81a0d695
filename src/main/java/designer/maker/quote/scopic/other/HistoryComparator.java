/*
 * Sorts TimedItem by timestamp, largest first, by comparing second against first; Long.compare
 * cannot overflow as subtraction could, so 200 comes before 100.
 */
package designer.maker.quote.scopic.other;

import designer.maker.quote.scopic.model.TimedItem;

import java.util.Comparator;

/**
 * Newest search first.
 */
public class HistoryComparator implements Comparator<TimedItem> {
    @Override
    public int compare(TimedItem first, TimedItem second) {
        return Long.compare(second.getTimestamp(), first.getTimestamp());
    }
}
