package king.james.bible.android.model;

/**
 * A Bible link in the book text: chapter (book name), chapter number, verse positions and the
 * words shown for it.
 */
public class BookUrl {

    private String chapter;
    private String chapterNum;
    /**
     * Positions are kept as text; nothing here parses or checks them.
     */
    private String[] positions;
    private String rword;

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String[] getPositions() {
        return positions;
    }

    /**
     * The array is kept, not copied, so later changes to it show through getPositions.
     */
    public void setPositions(String[] positions) {
        this.positions = positions;
    }

    public String getRword() {
        return rword;
    }

    public void setRword(String rword) {
        this.rword = rword;
    }
}
