/*
 * Holds a chapter and sub-chapter pair in one of two separate forms, int or long, chosen by the
 * constructor. Each form has its own getters and setters, and neither form ever updates the other.
 */
package king.james.bible.android.model.chapter;

public class ChapterSubChapter {

    private long chapterL;

    private long subChapterL;

    private int chapter;

    private int subChapter;

    public ChapterSubChapter(int chapter, int subChapter) {
        this.chapter = chapter;
        this.subChapter = subChapter;
    }

    /**
     * Only the long fields are set here, so getChapter() and getSubChapter() return 0 until their
     * setters are called; int arguments select the other constructor instead.
     */
    public ChapterSubChapter(long chapter, long subChapter) {
        this.chapterL = chapter;
        this.subChapterL = subChapter;
    }

    public long getChapterL() {
        return chapterL;
    }

    public void setChapterL(long chapterL) {
        this.chapterL = chapterL;
    }

    public long getSubChapterL() {
        return subChapterL;
    }

    public void setSubChapterL(long subChapterL) {
        this.subChapterL = subChapterL;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public void setSubChapter(int subChapter) {
        this.subChapter = subChapter;
    }
}
