package king.james.bible.android.model;

import java.util.Set;
import java.util.TreeSet;

/**
 * What the action dialog acts on: the selected verses of a Bible chapter, or, in the book, the
 * place of the page (pageSelStart) to come back to after the action.
 */
public class DialogDataBookmark {

    private Set<Integer> selectedSet = new TreeSet<>();
    private float pageSelStart;

    /**
     * Selected verse positions of a chapter (Bible).
     */
    public DialogDataBookmark(Set<Integer> selectedSet) {
        // The set is kept, not copied; a null set here makes getSelectedSet return null.
        this.selectedSet = selectedSet;
    }

    /**
     * Place of the book page; no verses are selected.
     */
    public DialogDataBookmark(float pageSelStart) {
        // The selection stays the empty TreeSet, so getSelectedSet is not null.
        this.pageSelStart = pageSelStart;
    }

    public Set<Integer> getSelectedSet() {
        return selectedSet;
    }

    public float getPageSelStart() {
        return pageSelStart;
    }

    public void setPageSelStart(float pageSelStart) {
        this.pageSelStart = pageSelStart;
    }
}
