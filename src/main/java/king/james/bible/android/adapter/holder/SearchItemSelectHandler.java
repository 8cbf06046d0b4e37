package king.james.bible.android.adapter.holder;

/**
 * Told when the user picks a hint from the search history, so the search runs at once.
 */
public interface SearchItemSelectHandler {

    /**
     * Called after the drop-down is closed and the cursor is at the end of the text.
     */
    void makeSearchBySelectItem();
}
