package king.james.bible.android.model;

/**
 * A chapter of the book (a row of cchapters); parentId 0 marks a root chapter.
 */
public class CChapter {

    private long id;
    /**
     * parentId is an int while id is a long, so a parent's id must fit in an int.
     */
    private int parentId;
    private String title;
    private String shortTitle;
    private int mode;
    private int rank;
    /**
     * Titles from the root down to this chapter, set when read with its parents.
     */
    private String toolbarTitle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * shortTitle, mode and rank can only be set here; this class has no getters for them.
     */
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }
}
