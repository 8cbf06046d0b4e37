package king.james.bible.android.utils;

import android.app.Activity;

import king.james.bible.android.utils.listener.ThreadListener;

/**
 * Runs a listener's background part on a new thread, then its UI part on the activity's UI thread.
 */
public class ThreadLauncher {

    private ThreadLauncher() {
    }

    public static void runThread(final Activity activity, final ThreadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this throws, the thread ends and runInUI is never called.
                listener.runInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted only after runInBackground has returned, so this part sees what
                        // it wrote.
                        listener.runInUI();
                    }
                });
            }
        }).start();
    }
}
