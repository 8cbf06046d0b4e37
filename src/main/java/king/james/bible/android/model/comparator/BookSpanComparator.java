package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.BookSpan;

/**
 * Orders spans by place in the text: start position, then end position.
 */
public class BookSpanComparator implements Comparator<BookSpan> {

    @Override
    public int compare(BookSpan lhs, BookSpan rhs) {
        if (lhs.getStartPosition() != rhs.getStartPosition()) {
            // Compares with < instead of subtracting, so large positions cannot overflow the
            // result.
            return lhs.getStartPosition() < rhs.getStartPosition() ? -1 : 1;
        }
        if (lhs.getEndPosition() != rhs.getEndPosition()) {
            return lhs.getEndPosition() < rhs.getEndPosition() ? -1 : 1;
        }
        // Spans with the same range compare equal, so a sorted set would keep only one of them.
        return 0;
    }
}
