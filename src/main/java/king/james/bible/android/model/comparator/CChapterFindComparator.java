package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.CChapterFind;

/**
 * Orders search chapters by id, the order of the book.
 */
public class CChapterFindComparator implements Comparator<CChapterFind> {

    @Override
    public int compare(CChapterFind lhs, CChapterFind rhs) {
        if (lhs.getId() == rhs.getId()) {
            return 0;
        }
        // Compares instead of subtracting, because the difference of two longs may not fit in an
        // int.
        return lhs.getId() < rhs.getId() ? -1 : 1;
    }
}
