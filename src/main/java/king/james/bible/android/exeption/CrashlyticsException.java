package king.james.bible.android.exeption;

/**
 * Carries the collected log lines to the crash report service.
 */
public class CrashlyticsException extends Exception {

    /**
     * The message is the collected log lines; no cause is attached.
     */
    public CrashlyticsException(String message) {
        super(message);
    }
}
