/*
 * Orders LayerItem categories alphabetically by title, ignoring case, so "art" sorts before
 * "Love"; a null title throws a NullPointerException.
 */
package designer.maker.quote.scopic.other;

import designer.maker.quote.scopic.model.LayerItem;

import java.util.Comparator;

/**
 * Categories by name, ignoring case.
 */
public class CategoryComparator implements Comparator<LayerItem> {
    @Override
    public int compare(LayerItem first, LayerItem second) {
        return first.getTitle().compareToIgnoreCase(second.getTitle());
    }
}
