package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.SpanItem;

/**
 * Orders shown spans by place in the shown text: start, then end.
 */
public class SpanItemComparator implements Comparator<SpanItem> {

    @Override
    public int compare(SpanItem lhs, SpanItem rhs) {
        if (lhs.getPositionMin() != rhs.getPositionMin()) {
            return lhs.getPositionMin() < rhs.getPositionMin() ? -1 : 1;
        }
        if (lhs.getPositionMax() != rhs.getPositionMax()) {
            return lhs.getPositionMax() < rhs.getPositionMax() ? -1 : 1;
        }
        return 0;
    }
}
