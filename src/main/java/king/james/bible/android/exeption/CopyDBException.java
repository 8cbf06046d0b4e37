package king.james.bible.android.exeption;

/**
 * The database could not be copied from the assets or updated.
 */
public class CopyDBException extends Exception {

    /**
     * The message is fixed and no cause is attached.
     */
    public CopyDBException() {
        super("The database could not be copied or updated");
    }
}
