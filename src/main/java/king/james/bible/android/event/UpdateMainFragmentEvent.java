package king.james.bible.android.event;

/**
 * Posted by the contents with the chosen chapter, sub chapter and place in it.
 */
public class UpdateMainFragmentEvent {

    /**
     * The fields are set one by one after construction, and any field left unset stays 0.
     * outerPosition is the page and outerPositionRank the row in it.
     */
    private long outerChapter;
    private long outerSubChapter;
    private int outerPosition;
    private int outerPositionRank;

    public void setOuterChapter(long outerChapter) {
        this.outerChapter = outerChapter;
    }

    public void setOuterSubChapter(long outerSubChapter) {
        this.outerSubChapter = outerSubChapter;
    }

    public void setOuterPosition(int outerPosition) {
        this.outerPosition = outerPosition;
    }

    public void setOuterPositionRank(int outerPositionRank) {
        this.outerPositionRank = outerPositionRank;
    }
}
