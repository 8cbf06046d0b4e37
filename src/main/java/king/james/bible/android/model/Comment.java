/*
 * Holds one comment's id, owning chapter, title, text and date values through plain getters and
 * setters. Nothing is computed or checked, so each value is whatever the caller last set, and
 * numeric fields stay 0 until set.
 */
package king.james.bible.android.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reading of the book (a row of comments), one page. month/day/dayPart date it (m, d, me; 0 when
 * not dated).
 */
public class Comment {

    private long id;
    private long chapterId;
    private String title;
    private String text;
    private int rank;
    private int month;
    private int day;
    private int dayPart;
    /**
     * The comment's spans by paragraph position.
     */
    private Map<Integer, List<BookSpan>> bookSpanPositionMap = new HashMap<>();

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDayPart() {
        return dayPart;
    }

    public void setDayPart(int dayPart) {
        this.dayPart = dayPart;
    }

    /**
     * Returns the map itself, not a copy, so a caller that adds to it changes this comment's
     * spans.
     */
    public Map<Integer, List<BookSpan>> getBookSpanPositionMap() {
        return bookSpanPositionMap;
    }

    /**
     * Replaces the whole map rather than merging into it. The field starts as an empty map, so
     * passing null here makes the getter return null instead of an empty map.
     */
    public void setBookSpanPositionMap(Map<Integer, List<BookSpan>> bookSpanPositionMap) {
        this.bookSpanPositionMap = bookSpanPositionMap;
    }
}
