package king.james.bible.android.model;

import android.text.style.StyleSpan;

/**
 * The spans that mark a note in the text: the style of the marked words and the icon after them.
 */
public class NoteSpan {

    private StyleSpan styleSpan;
    private CenterImageSpan imageSpan;

    /**
     * The style span and the icon span are set once and have no getters here.
     */
    public NoteSpan(StyleSpan styleSpan, CenterImageSpan imageSpan) {
        this.styleSpan = styleSpan;
        this.imageSpan = imageSpan;
    }
}
