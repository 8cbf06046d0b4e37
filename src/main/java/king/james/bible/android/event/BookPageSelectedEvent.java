package king.james.bible.android.event;

/**
 * Posted when a page of the book pager is selected.
 */
public class BookPageSelectedEvent {

    /**
     * Pager index of the selected page; pages with another index drop their text selection.
     */
    private int position;

    public BookPageSelectedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
