package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import king.james.bible.android.utils.Preferences;

/**
 * Verse mark icon (bookmark, note) sized to the reading text.
 */
public class SizeImageView extends ImageView {
    public SizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the icon a square of the stored text image size. It needs layout params, as the view
     * gets from its layout.
     */
    public void setTextImageSize() {
        // The float size is cut to whole pixels; width and height get the same value, keeping the
        // icon square.
        int size = (int) Preferences.getInstance().getTextImageSize();
        getLayoutParams().width = size;
        getLayoutParams().height = size;
        // The layout params are changed in place, so a new layout is asked for.
        requestLayout();
    }
}
