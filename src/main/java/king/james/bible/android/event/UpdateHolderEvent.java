package king.james.bible.android.event;

/**
 * Posted when the spans of a paragraph change, so the holders of the page are rebuilt.
 */
public class UpdateHolderEvent {

    /**
     * Pager index of the page; other pages ignore the event.
     */
    private int pagePosition;
    /**
     * Index of the changed paragraph; its row is not rebound.
     */
    private int position;
    /**
     * Offset in heights of that paragraph: 0.5 puts the page top half way down it.
     */
    private float pageSelStart;

    public UpdateHolderEvent(int pagePosition, int position, float pageSelStart) {
        this.pagePosition = pagePosition;
        this.position = position;
        this.pageSelStart = pageSelStart;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public int getPosition() {
        return position;
    }

    public float getPageSelStart() {
        return pageSelStart;
    }
}
