/*
 * Carries a scroll request. The target place and delay are fixed at construction, while the
 * animation flag, the note-scroll flag and the note id are set afterwards and default to false,
 * false and -1.
 */
package king.james.bible.android.model.navigation;

/**
 * What a book page is asked to scroll to, and how.
 */
public class BookPageScrollModel {

    private PositionReturn positionReturn;
    private int delay;
    private boolean animShow;
    private boolean scrollToNote;
    /**
     * -1 means no note is named until setNoteId gives one.
     */
    private long noteId = -1;

    public BookPageScrollModel(PositionReturn positionReturn, int delay) {
        this.positionReturn = positionReturn;
        this.delay = delay;
    }

    public PositionReturn getPositionReturn() {
        return positionReturn;
    }

    public int getDelay() {
        return delay;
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
}
