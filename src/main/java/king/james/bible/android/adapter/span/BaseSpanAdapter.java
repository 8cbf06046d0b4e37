package king.james.bible.android.adapter.span;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Base of the Bible span lists (bookmarks, highlights): rows come from a cursor of verses, and the
 * screen passes in its search text and asks for the width again after a rotation.
 */
public abstract class BaseSpanAdapter extends SimpleCursorAdapter {

    public BaseSpanAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        // SimpleCursorAdapter binds the from columns to the to views in its bindView; a subclass
        // must call it to keep that binding.
        super(context, layout, c, from, to, flags);
    }

    /**
     * Reads the screen width the rows are laid out against.
     */
    public abstract void initWidth();

    /**
     * The text to mark in bold in the rows; "" marks nothing.
     */
    public abstract void setSearchText(String text);
}
