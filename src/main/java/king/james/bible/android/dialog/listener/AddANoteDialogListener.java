package king.james.bible.android.dialog.listener;

/**
 * Receives the result of the book note dialog (AddANoteBookDialog). min and max are the text range
 * the note belongs to; pageSelStart is the place on the page to come back to.
 */
public interface AddANoteDialogListener {

    /**
     * A changed, non-empty note; id is the existing note's id, or -1 for a new one.
     */
    void addANote(long id, String note, float pageSelStart, int min, int max);

    /**
     * Delete (existing note) or Cancel (new note) was pressed.
     */
    void delANote(long id, float pageSelStart);

    /**
     * The dialog closes, after any of the calls above.
     */
    void dismiss();
}
