package king.james.bible.android.event;

/**
 * Posted when the note dialog is closed.
 */
public class CloseNoteDialogEvent {
}
