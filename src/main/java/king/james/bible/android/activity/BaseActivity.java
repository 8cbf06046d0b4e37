/*
 * Base for the app's activities: on create it reloads stored preferences and tints the status and
 * navigation bars with a day or night colour. It applies the tint again on configuration changes.
 * Subclasses that call super.onCreate first have restored Preferences before their own setup.
 */
package king.james.bible.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import king.james.bible.android.R;
import king.james.bible.android.utils.Preferences;

public class BaseActivity extends Activity {

    private Preferences preferences;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences must be assigned before customStatusBar runs, since that method reads the
        // night-mode flag from it.
        preferences = Preferences.getInstance();
        preferences.restore();
        customStatusBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        customStatusBar();
    }

    @SuppressLint("NewApi")
    protected void customStatusBar() {
        // The bar colour setters exist from API 21 on; the flag lets the window paint the bar
        // backgrounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (!preferences.isNightMode()) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.title_bar_color));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.title_bar_color));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.title_bar_color_n));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.title_bar_color_n));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.restore();
        if (preferences.getBrightness() != 0.0f) {
        }
    }

}
