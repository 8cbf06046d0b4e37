package king.james.bible.android.view.builder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

/**
 * Colours the vertical scroll bar of a list, grid or recycler view to match the day or night theme.
 */
public class BibleScrollBuilder {

    /**
     * Thumb width in dp, turned into pixels with the screen density.
     */
    private static final int THUMB_WIDTH_DP = 4;

    private BibleScrollBuilder() {
    }

    public static void prepareScrollView(View scrollView, int colorResId, Context context) {
        scrollView.setVerticalScrollBarEnabled(true);
        // The thumb drawable can be set only from API 29; older systems keep their own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(context.getResources().getColor(colorResId));
        // Half the width rounds both ends fully. E.g. at density 2 the thumb is 8 px wide with a 4
        // px radius.
        thumb.setCornerRadius(THUMB_WIDTH_DP * density / 2);
        // Only the width is fixed; the scroll bar sets the thumb's length.
        thumb.setSize((int) (THUMB_WIDTH_DP * density), 0);
        scrollView.setVerticalScrollbarThumbDrawable(thumb);
    }
}
