/*
 * Pairs a chapter list with a search id; the constructor sets both and the getters only read them.
 */
package king.james.bible.android.event;

import java.util.List;

import king.james.bible.android.model.CChapterFind;

/**
 * Posted when the list of chapters to search is (re)built.
 */
public class UpdateListProgressEvent {

    private List<CChapterFind> list;
    /**
     * The same kind of search id that UpdateProgressEvent carries.
     */
    private long unicId;

    public UpdateListProgressEvent(List<CChapterFind> list, long unicId) {
        this.list = list;
        this.unicId = unicId;
    }

    public List<CChapterFind> getList() {
        return list;
    }

    public long getUnicId() {
        return unicId;
    }
}
