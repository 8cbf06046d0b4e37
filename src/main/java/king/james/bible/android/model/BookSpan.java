package king.james.bible.android.model;

/**
 * A mark in the book (a row of book_span): bookmark, note, highlight colour or underline over the
 * characters startPosition..endPosition of paragraph "position" of a comment. Position -1 is the
 * bookmark of the whole comment (the page header).
 */
public class BookSpan {

    private long id;
    private long chapterId;
    private long chapterRootId;
    private long commentId;
    private int position;
    private long date;
    private int startPosition;
    private int endPosition;
    private String text;
    private BookSpanType bookSpanType;

    /**
     * Not stored: how many marker characters (bookmark/note icons) are inserted before this span in
     * the shown text.
     */
    private int offsetPosition;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getChapterRootId() {
        return chapterRootId;
    }

    public void setChapterRootId(long chapterRootId) {
        this.chapterRootId = chapterRootId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BookSpanType getBookSpanType() {
        return bookSpanType;
    }

    public void setBookSpanType(BookSpanType bookSpanType) {
        this.bookSpanType = bookSpanType;
    }

    public int getOffsetPosition() {
        return offsetPosition;
    }

    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }

    public void upOffsetPosition() {
        // Called once for each marker inserted before this span. Two markers give an offset of 2.
        offsetPosition++;
    }

    /**
     * Start in the shown text, markers included.
     */
    public int getStartOffsetPosition() {
        // Example: startPosition 10 with offsetPosition 2 gives 12.
        return startPosition + offsetPosition;
    }

    /**
     * End in the shown text, markers included.
     */
    public int getEndOffsetPosition() {
        // Example: endPosition 18 with offsetPosition 2 gives 20.
        return endPosition + offsetPosition;
    }

    /**
     * Turns positions taken from the shown text back into text positions by removing the
     * markers before the span.
     */
    public void correctDownSpan() {
        // Subtracts the offset each time it is called and does not reset it. Shown 12..20 with
        // offset 2 becomes 10..18.
        startPosition = startPosition - offsetPosition;
        endPosition = endPosition - offsetPosition;
    }
}
