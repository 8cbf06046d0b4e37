package king.james.bible.android.model.chapter;

/**
 * A chapter in the contents: short name (grid), long name (list), mode (the colour group) and id.
 */
public class ChapterShortNameAndMode {

    private String shortName;

    private String longName;

    private int mode;

    /**
     * chapterID is an int here, though CChapter ids are long.
     */
    private int chapterID;

    /**
     * All fields are fixed at construction; there are no setters.
     */
    public ChapterShortNameAndMode(String shortName, String longName, int mode, int chapterID) {
        this.shortName = shortName;
        this.longName = longName;
        this.mode = mode;
        this.chapterID = chapterID;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public int getMode() {
        return mode;
    }

    public int getChapterID() {
        return chapterID;
    }
}
