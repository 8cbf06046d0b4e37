/*
 * Shows a toast with a custom bottom-aligned layout whose background and text color follow the
 * night-mode preference. The public overloads only choose short or long duration and turn a string
 * resource id into text; every path ends in the private show that takes a String.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import king.james.bible.android.R;

public class BibleToast {

  /**
   * Private so the class is used only through its static methods.
   */
  private BibleToast() {
  }

  private static void show(Context context, int message, @Duration int duration) {
    show(context, context.getString(message), duration);
  }

  public static void showShortDurationToast(Context context, String message) {
    show(context, message, Toast.LENGTH_SHORT);
  }

  public static void showLongDurationToast(Context context, String message) {
    show(context, message, Toast.LENGTH_LONG);
  }

  public static void showShortDurationToast(Context context, int message) {
    show(context, context.getString(message), Toast.LENGTH_SHORT);
  }

  public static void showLongDurationToast(Context context, int message) {
    show(context, context.getString(message), Toast.LENGTH_LONG);
  }

  private static void show(Context context, String message, @Duration int duration) {
    final Preferences mPreferences = Preferences.getInstance();
    mPreferences.restore();

    // Inflated with a null parent, since the view is handed to the Toast rather than attached to a
    // hierarchy.
    View layout = LayoutInflater.from(context).inflate(R.layout.fragment_toast, null);

    RelativeLayout rootRelativeLayout = (RelativeLayout) layout.findViewById(R.id.rootRelativeLayout);
    TextView textTextView = (TextView) layout.findViewById(R.id.textTextView);

    int backgroundId;
    int color;
    if (mPreferences.isNightMode()) {
      backgroundId = R.drawable.background_toast_night;
      color = R.color.menu_text_color_n;
    } else {
      backgroundId = R.drawable.background_toast_day;
      color = R.color.white;
    }

    rootRelativeLayout.setBackgroundResource(backgroundId);
    textTextView.setTextColor(context.getResources().getColor(color));
    textTextView.setText(message);

    Toast toast = new Toast(context);
    // Bottom edge of the screen, with no x or y offset.
    toast.setGravity(Gravity.BOTTOM, 0, 0);
    toast.setDuration(duration);
    toast.setView(layout);
    toast.show();
  }

  /**
   * Retained only in source, so it is absent from compiled classes; it lists no allowed values, so
   * any int compiles.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Duration {
  }

}
