package king.james.bible.android.event;

/**
 * Posted by the contents to move the reader to a chapter, a sub chapter and a place in it.
 */
public class UpdateMainFragmentEvent {

    private long outerChapter;
    private long outerSubChapter;
    private int outerPosition;
    private int outerPositionRank;

    public long getOuterChapter() {
        return outerChapter;
    }

    public void setOuterChapter(long outerChapter) {
        this.outerChapter = outerChapter;
    }

    public long getOuterSubChapter() {
        return outerSubChapter;
    }

    public void setOuterSubChapter(long outerSubChapter) {
        this.outerSubChapter = outerSubChapter;
    }

    public int getOuterPosition() {
        return outerPosition;
    }

    public void setOuterPosition(int outerPosition) {
        this.outerPosition = outerPosition;
    }

    public int getOuterPositionRank() {
        return outerPositionRank;
    }

    public void setOuterPositionRank(int outerPositionRank) {
        this.outerPositionRank = outerPositionRank;
    }
}
