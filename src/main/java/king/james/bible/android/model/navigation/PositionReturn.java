package king.james.bible.android.model.navigation;

/**
 * A place in a book page: the paragraph (item) position and how far into it the page is scrolled.
 */
public class PositionReturn {

    private int lastFullLoadPosition;
    /**
     * A coefficient, not a pixel offset; it is stored as given, with no range check.
     */
    private float offsetCoefficient;

    public PositionReturn(int lastFullLoadPosition, float offsetCoefficient) {
        this.lastFullLoadPosition = lastFullLoadPosition;
        this.offsetCoefficient = offsetCoefficient;
    }

    public int getLastFullLoadPosition() {
        return lastFullLoadPosition;
    }

    public float getOffsetCoefficient() {
        return offsetCoefficient;
    }
}
