package king.james.bible.android.utils.listener;

/**
 * Work for ThreadLauncher: one part off the UI thread, then one part on it.
 */
public interface ThreadListener {

    /**
     * Called on a new thread, never on the UI thread.
     */
    void runInBackground();

    /**
     * Called on the UI thread after runInBackground returns.
     */
    void runInUI();
}
