package king.james.bible.android.event;

import king.james.bible.android.dialog.BookDialog;

/**
 * Posted when a Bible link dialog is shown, so the screen can keep it over a configuration change.
 */
public class CreateDialogEvent {

    /**
     * The event holds a reference to the shown dialog itself, not a copy of its data.
     */
    private BookDialog bookDialog;

    public CreateDialogEvent(BookDialog bookDialog) {
        this.bookDialog = bookDialog;
    }

    public BookDialog getBookDialog() {
        return bookDialog;
    }
}
