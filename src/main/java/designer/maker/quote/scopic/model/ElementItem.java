/*
 * Mutable bean with a plain getter and setter for each field, plus setSelected and isSelected.
 * Nothing is validated, so it accepts null strings and any int.
 */
package designer.maker.quote.scopic.model;

/**
 * A quote: its id, category id, tag, author, text, category name and language, as the server and
 * the database hold them. Numeric fields start at 0 and selected starts false.
 */
public class ElementItem {
    private String language;
    private String tag;
    private String author;
    private String content;
    private String categoryName;

    /**
     * categoryId and categoryName are set independently. Changing one never updates the other, so
     * callers must keep the two consistent.
     */
    private int categoryId;
    /**
     * Stays 0 until setQuoteId is called, so here 0 cannot be told apart from an unset id.
     */
    private int quoteId;

    /**
     * UI selection state only. It is not tied to any other field.
     */
    private boolean selected;

    public String getAuthor() {
        return author;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setQuoteId(int quoteId) {
        this.quoteId = quoteId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getQuoteId() {
        return quoteId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLanguage() {
        return language;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelected() {
        return selected;
    }
}
