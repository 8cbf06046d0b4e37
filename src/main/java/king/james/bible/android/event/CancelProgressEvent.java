package king.james.bible.android.event;

/**
 * Posted when the progress dialog is dismissed or cancelled.
 */
public class CancelProgressEvent {
}
