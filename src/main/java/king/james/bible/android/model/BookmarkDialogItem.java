package king.james.bible.android.model;

/**
 * An item of the bookmark dialog list.
 */
public class BookmarkDialogItem {

    private String title;

    /**
     * The title is fixed when the item is made; there is no setter.
     */
    public BookmarkDialogItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
