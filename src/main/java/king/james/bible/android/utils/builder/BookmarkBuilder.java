/*
 * Applies the user's reading preferences (typeface, line spacing and text size) to a bookmark list
 * text view, and scales the text size by the view's id.
 */
package king.james.bible.android.utils.builder;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.utils.Preferences;

public class BookmarkBuilder {
    private BookmarkBuilder(){}

    /**
     * The size is cut to whole sp first and then scaled with integer math. With a size of 18, the
     * title gets 18*20/16 = 22 sp and the time gets 18*12/16 = 13 sp; any other id keeps 18.
     */
    public static void setupTextSettings(TextView tv){
        Preferences mBiblePreferences = Preferences.getInstance();
        int textSizeSp = (int) mBiblePreferences.getTextSize();
        float lineSpacing = mBiblePreferences.getSpacing();
        Typeface typeface = mBiblePreferences.getTypeface();

        tv.setTypeface(typeface);
        tv.setLineSpacing(0, lineSpacing);

        switch (tv.getId()){
            case R.id.bookmark_item_title:
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp*20/16);
                break;
            case R.id.bookmark_item_time:
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp*12/16);
                break;
            default:
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                break;
        }
    }


}
