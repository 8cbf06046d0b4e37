package king.james.bible.android.event;

import king.james.bible.android.dialog.AddANoteBookDialog;

/**
 * Posted when the note dialog of the book is shown.
 */
public class CreateNoteDialogEvent {

    /**
     * The event holds a reference to the shown note dialog itself, not a copy of its data.
     */
    private AddANoteBookDialog addANoteBookDialog;

    public CreateNoteDialogEvent(AddANoteBookDialog addANoteBookDialog) {
        this.addANoteBookDialog = addANoteBookDialog;
    }

    public AddANoteBookDialog getAddANoteBookDialog() {
        return addANoteBookDialog;
    }
}
