package king.james.bible.android.model.chapter;

/**
 * Where a Bible verse row is: chapter (book), sub chapter (chapter index from 0) and position
 * (verse).
 */
public class ChapterSubChapterCursorResult {

    private int chapter;

    private int subChapter;

    private int position;

    /**
     * subChapter counts from 0, so the first chapter of a book is 0, not 1.
     */
    public ChapterSubChapterCursorResult(int chapter, int subChapter, int position) {
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.position = position;
    }

    public int getChapter() {
        return chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public int getPosition() {
        return position;
    }
}
