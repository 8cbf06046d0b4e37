package king.james.bible.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen facts read once at start (is this a tablet) and the soft keyboard helpers.
 */
public class ScreenUtil {
    /**
     * The smallest screen width, in dp, from which a device counts as a tablet.
     */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private static ScreenUtil INSTANCE = null;

    private boolean tablet;

    public static ScreenUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (ScreenUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScreenUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Must run before Preferences.init, whose restore() reads isTablet for its defaults.
     */
    public void init(Context context) {
        // smallestScreenWidthDp does not change on rotation, so a phone in landscape stays a
        // phone. E.g. 411 dp is a phone, 600 dp a tablet.
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /**
     * False until init has run.
     */
    public boolean isTablet() {
        return tablet;
    }

    /**
     * Hides the keyboard of the focused view; does nothing when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus comes first, as showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
