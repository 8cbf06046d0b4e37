package king.james.bible.android.model;

import android.text.style.StyleSpan;

/**
 * The spans that mark a bookmark in the text: the style of the marked words and the icon after
 * them.
 */
public class BookmarkSpan {

    private StyleSpan styleSpan;
    private CenterImageSpan imageSpan;

    /**
     * Both spans are set once; this class has no getters for them.
     */
    public BookmarkSpan(StyleSpan styleSpan, CenterImageSpan imageSpan) {
        this.styleSpan = styleSpan;
        this.imageSpan = imageSpan;
    }
}
