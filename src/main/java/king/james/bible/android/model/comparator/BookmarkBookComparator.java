package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.BookmarkBook;

/**
 * Orders list rows by the date of their span, newest first.
 */
public class BookmarkBookComparator implements Comparator<BookmarkBook> {

    @Override
    public int compare(BookmarkBook lhs, BookmarkBook rhs) {
        // Newest first: the larger date sorts earlier. A row without a BookSpan throws here.
        long lDate = lhs.getBookSpan().getDate();
        long rDate = rhs.getBookSpan().getDate();
        if (lDate == rDate) {
            return 0;
        }
        return lDate > rDate ? -1 : 1;
    }
}
