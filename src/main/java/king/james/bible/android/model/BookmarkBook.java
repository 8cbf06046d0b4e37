package king.james.bible.android.model;

/**
 * A row of the book's bookmarks, notes or highlights list.
 */
public class BookmarkBook {

    /**
     * BookmarkBookComparator sorts rows by this span's date, so a row without a span makes that
     * sort throw.
     */
    private BookSpan bookSpan;
    private String text;
    private String title;
    /**
     * The title as shown, with the search words in bold.
     */
    private String titleView;
    /**
     * A flag of this row only; it is not stored in the BookSpan.
     */
    private boolean deleteMode;

    public BookSpan getBookSpan() {
        return bookSpan;
    }

    public void setBookSpan(BookSpan bookSpan) {
        this.bookSpan = bookSpan;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleView() {
        return titleView;
    }

    public void setTitleView(String titleView) {
        this.titleView = titleView;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}
