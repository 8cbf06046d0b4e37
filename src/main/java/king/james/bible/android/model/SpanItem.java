package king.james.bible.android.model;

import android.text.style.UnderlineSpan;

/**
 * A span of a paragraph as shown: its BookSpan, what draws it (a colour, an underline, a bookmark
 * or a note) and its range in the shown text (positionMin..positionMax, marker characters
 * included). positionSpanMin..positionSpanMax is the range in the plain text (the BookSpan's).
 */
public class SpanItem {

    private BookSpan bookSpan;
    /**
     * Highlight colour code (blue 1, yellow 2, red 3, green 4); 0 when this is not a colour.
     */
    private int colorBackground;
    private UnderlineSpan spanUnderline;
    private BookmarkSpan spanBookmark;
    private NoteSpan spanNote;
    private int positionMin;
    private int positionMax;

    /**
     * Only this constructor sets a colour. The others leave colorBackground 0, so isColorSpan is
     * false for them.
     */
    public SpanItem(BookSpan bookSpan, int colorBackground, int positionMin, int positionMax) {
        this.bookSpan = bookSpan;
        this.colorBackground = colorBackground;
        this.positionMin = positionMin;
        this.positionMax = positionMax;
    }

    /**
     * Each constructor fills one span field and leaves the others null; SpanItemComparator tells
     * markers apart by which field is set.
     */
    public SpanItem(BookSpan bookSpan, UnderlineSpan spanUnderline, int positionMin, int positionMax) {
        this.bookSpan = bookSpan;
        this.spanUnderline = spanUnderline;
        this.positionMin = positionMin;
        this.positionMax = positionMax;
    }

    public SpanItem(BookSpan bookSpan, BookmarkSpan spanBookmark, int positionMin, int positionMax) {
        this.bookSpan = bookSpan;
        this.spanBookmark = spanBookmark;
        this.positionMin = positionMin;
        this.positionMax = positionMax;
    }

    public SpanItem(BookSpan bookSpan, NoteSpan spanNote, int positionMin, int positionMax) {
        this.bookSpan = bookSpan;
        this.spanNote = spanNote;
        this.positionMin = positionMin;
        this.positionMax = positionMax;
    }

    public BookSpan getBookSpan() {
        return bookSpan;
    }

    public long getId() {
        // getId and getPositionSpanMin/Max read through bookSpan, so they throw when bookSpan is
        // null.
        return bookSpan.getId();
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public boolean isColorSpan() {
        // A code of 0 or below counts as no colour.
        return colorBackground > 0;
    }

    public UnderlineSpan getSpanUnderline() {
        return spanUnderline;
    }

    public BookmarkSpan getSpanBookmark() {
        return spanBookmark;
    }

    public NoteSpan getSpanNote() {
        return spanNote;
    }

    public int getPositionMin() {
        return positionMin;
    }

    public int getPositionMax() {
        return positionMax;
    }

    public int getPositionSpanMin() {
        return bookSpan.getStartPosition();
    }

    public int getPositionSpanMax() {
        return bookSpan.getEndPosition();
    }
}
