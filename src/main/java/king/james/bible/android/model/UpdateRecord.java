package king.james.bible.android.model;

/**
 * The user's marks on one Bible verse (a row of texts), kept over a database upgrade: bookmark
 * (with its date), note and highlight colour. A null bookmark or bookmarkDate means none.
 */
public class UpdateRecord {

    private long id;
    private Long bookmark;
    private Long bookmarkDate;
    private String note;
    private int highlight;

    /**
     * bookmark and bookmarkDate are Long, not long, so they can be null. Unboxing a null one into
     * a long throws.
     */
    public UpdateRecord(long id, Long bookmark, Long bookmarkDate, String note, int highlight) {
        this.id = id;
        this.bookmark = bookmark;
        this.bookmarkDate = bookmarkDate;
        this.note = note;
        this.highlight = highlight;
    }

    public long getId() {
        return id;
    }

    public Long getBookmark() {
        return bookmark;
    }

    public Long getBookmarkDate() {
        return bookmarkDate;
    }

    public String getNote() {
        return note;
    }

    public int getHighlight() {
        return highlight;
    }
}
