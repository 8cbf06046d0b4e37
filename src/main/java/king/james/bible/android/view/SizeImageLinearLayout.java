/*
 * Linear layout whose width follows the text image size preference and whose height is set by the
 * caller.
 */
package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import king.james.bible.android.utils.Preferences;

public class SizeImageLinearLayout extends LinearLayout{
    public SizeImageLinearLayout(Context context) {
        super(context);
    }

    public SizeImageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SizeImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The preference is cut to whole pixels, and requestLayout re-measures the layout with the new
     * width.
     */
    public void setImageSize(){
        int size = (int) Preferences.getInstance().getTextImageSize();
        getLayoutParams().width = size;
        requestLayout();
    }

    /**
     * Both setters need layout params to exist already, as they do once the view is inflated or
     * added to a parent.
     */
    public void setHeight(int size){
        getLayoutParams().height = size;
        invalidate();
    }

}
