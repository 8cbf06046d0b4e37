package king.james.bible.android.event;

/**
 * Posted when a Bible link of the book is opened in Bible mode.
 */
public class OpenBookBibleEvent {
}
