package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import king.james.bible.android.utils.Preferences;

/**
 * Verse mark icon (bookmark, note) sized to the reading text.
 */
public class SizeImageView extends ImageView {
    public SizeImageView(Context context) {
        super(context);
    }

    public SizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the icon a square as wide as the stored text image size. Like
     * SizeImageLinearLayout.setImageSize it needs layout params, so the view must come from a
     * layout or have been given params.
     */
    public void setTextImageSize() {
        int size = (int) Preferences.getInstance().getTextImageSize();
        getLayoutParams().width = size;
        getLayoutParams().height = size;
        requestLayout();
    }
}
