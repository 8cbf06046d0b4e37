package king.james.bible.android.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a paragraph by a margin, leaving room for a large chapter number
 * beside them; the lines after them start at the left edge.
 */
public class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
    /**
     * Count of first lines the layout indents; with 0, every line gets margin 0.
     */
    private int lines;
    /**
     * Width of the indent in pixels, as the layout uses it.
     */
    private int margin;

    public MyLeadingMarginSpan2(int lines, int margin) {
        this.lines = lines;
        this.margin = margin;
    }

    /**
     * The layout asks with first = true for the indented lines counted by
     * getLeadingMarginLineCount, and with false for the rest.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The margin is empty space; the chapter number is drawn by its own view.
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lines;
    }
}
