package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.SpanItem;

/**
 * Orders shown spans innermost first: a later start first, then an earlier end, so an item comes
 * before every item that encloses it. ParagraphViewHolder's searches stop at the first item that
 * encloses the selection, so the one with the identical range must come first. Of items with the
 * identical range, colours and underlines come before bookmarks and notes, because choosing a
 * colour or underline stops at the first other item with that range.
 */
public class SpanItemComparator implements Comparator<SpanItem> {

    @Override
    public int compare(SpanItem lhs, SpanItem rhs) {
        if (lhs.getPositionMin() != rhs.getPositionMin()) {
            // The larger start comes first; spans 5..9 and 3..12 give 5..9 first.
            return lhs.getPositionMin() > rhs.getPositionMin() ? -1 : 1;
        }
        if (lhs.getPositionMax() != rhs.getPositionMax()) {
            // With the same start, the smaller end comes first: 5..7 before 5..9.
            return lhs.getPositionMax() < rhs.getPositionMax() ? -1 : 1;
        }
        // false sorts before true, so colours and underlines come before bookmarks and notes.
        return Boolean.compare(isMarker(lhs), isMarker(rhs));
    }

    private boolean isMarker(SpanItem item) {
        return item.getSpanBookmark() != null || item.getSpanNote() != null;
    }
}
