package king.james.bible.android.model;

/**
 * A saved search, offered as a hint.
 */
public class SearchText {

    private String text;

    /**
     * Holds one history entry as stored, with its case kept.
     */
    public SearchText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
