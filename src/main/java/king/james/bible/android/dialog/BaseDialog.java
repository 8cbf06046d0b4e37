/*
 * Base for the app's dialogs. The one-argument constructor applies the hideTitle style. onCreate
 * makes the window background transparent and stores the window and decor view for subclasses.
 * hideStatusBar picks a full-screen method by API level, and above API 15 it uses decorView, so it
 * needs onCreate to have run first.
 */
package king.james.bible.android.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import king.james.bible.android.R;

public class BaseDialog extends Dialog {

    /**
     * Both fields stay null until onCreate runs.
     */
    protected Window window;
    protected View decorView;

    public BaseDialog(Context context) {
        super(context, R.style.hideTitle);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        decorView = getWindow().getDecorView();
    }

    @SuppressLint("NewApi")
    public void hideStatusBar() {
        // On API 15 and below a window flag hides the status bar; from 16 to 18 the fullscreen flag
        // is set on the decor view; from 19 sticky immersive flags are used.
        if (Build.VERSION.SDK_INT <= 15) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT < 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            // Sticky immersive mode lets a swipe show the bars briefly, and they hide again
            // afterwards. The layout flags keep the content laid out as if the bars were hidden.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
