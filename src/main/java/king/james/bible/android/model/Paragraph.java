package king.james.bible.android.model;

import java.util.List;

/**
 * A part of a comment's text shown as one row of the book page, with the spans made on it.
 * startSymbolPosition is where the part begins in the comment text.
 */
public class Paragraph {

    private String text;
    private int position;
    private long commentId;
    private long chapterId;
    private long chapterRootId;
    /**
     * For example, a part beginning at 120 whose text is 40 long covers 120..160 of the comment
     * text.
     */
    private int startSymbolPosition;
    private List<BookSpan> bookSpanList;
    /**
     * The bookmark and note spans of bookSpanList (drawn as icons, not colours).
     */
    private List<BookSpan> bookSpanListNoColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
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

    /**
     * The start can only be set; this class has no getter for it.
     */
    public void setStartSymbolPosition(int startSymbolPosition) {
        this.startSymbolPosition = startSymbolPosition;
    }

    public List<BookSpan> getBookSpanList() {
        return bookSpanList;
    }

    /**
     * Setting this list does not update bookSpanListNoColor. The two lists are set separately, and
     * the caller must keep them in step.
     */
    public void setBookSpanList(List<BookSpan> bookSpanList) {
        this.bookSpanList = bookSpanList;
    }

    public List<BookSpan> getBookSpanListNoColor() {
        return bookSpanListNoColor;
    }

    public void setBookSpanListNoColor(List<BookSpan> bookSpanListNoColor) {
        this.bookSpanListNoColor = bookSpanListNoColor;
    }
}
