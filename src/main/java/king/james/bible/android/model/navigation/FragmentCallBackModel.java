/*
 * Holds a navigation result built from four values fixed at construction (chapter, subChapter,
 * position, positionRank), with optional extras set later: the search text with its two flags,
 * plus animation, note scroll, note id and selection start. Nothing is validated, and any field
 * whose setter is not called keeps its default.
 */
package king.james.bible.android.model.navigation;

/**
 * The result a screen (contents, search, bookmarks, notes, highlights) sends back to the reader:
 * where to open and what to show there.
 */
public class FragmentCallBackModel {

    private long chapter;
    private long subChapter;
    private int position;
    private int positionRank;
    /**
     * Starts empty rather than null, so a reader can use the search text without a null check when
     * no search was set.
     */
    private String searchText = "";
    private boolean exactPhrase;
    private boolean searchTitle;
    /**
     * Animation defaults to on here, while BookPageScrollModel's defaults to off.
     */
    private boolean animShow = true;
    private boolean scrollToNote;
    private long noteId = -1;
    private int selStart;

    public FragmentCallBackModel(long chapter, long subChapter, int position, int positionRank) {
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.position = position;
        this.positionRank = positionRank;
    }

    public long getChapter() {
        return chapter;
    }

    public long getSubChapter() {
        return subChapter;
    }

    public int getPosition() {
        return position;
    }

    public int getPositionRank() {
        return positionRank;
    }

    /**
     * The text and both flags can only be set together. A null text passed here replaces the empty
     * default.
     */
    public void setSearchText(String searchText, boolean exactPhrase, boolean searchTitle) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
        this.searchTitle = searchTitle;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isExactPhrase() {
        return exactPhrase;
    }

    public boolean isSearchTitle() {
        return searchTitle;
    }

    public boolean isAnimShow() {
        return animShow;
    }

    public void setAnimShow(boolean animShow) {
        this.animShow = animShow;
    }

    public boolean isScrollToNote() {
        return scrollToNote;
    }

    public void setScrollToNote(boolean scrollToNote) {
        this.scrollToNote = scrollToNote;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getSelStart() {
        return selStart;
    }

    public void setSelStart(int selStart) {
        this.selStart = selStart;
    }
}
