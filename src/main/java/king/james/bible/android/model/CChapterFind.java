package king.james.bible.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A root chapter in the book search: its sub chapter id range and the ids of the comments found.
 */
public class CChapterFind {

    private long id;
    private String title;
    private int minSub;
    private int maxSub;
    private int count;
    private List<Integer> chapters;
    private boolean completeSearch;

    public CChapterFind() {
    }

    /**
     * Copy of another chapter; the list of found ids is copied, not shared.
     */
    public CChapterFind(CChapterFind chapterFind) {
        // completeSearch is not copied, so the copy starts with it false.
        this.id = chapterFind.id;
        this.title = chapterFind.title;
        this.minSub = chapterFind.minSub;
        this.maxSub = chapterFind.maxSub;
        this.count = chapterFind.count;
        // A null list stays null in the copy. count is copied as it is, not recounted from the
        // list.
        if (chapterFind.chapters != null) {
            this.chapters = new ArrayList<>(chapterFind.chapters);
        }
    }

    /**
     * Adds the ids found by another search of the same chapter.
     */
    public void add(CChapterFind chapterFind) {
        // A null argument, or one without a list, leaves this chapter unchanged.
        if (chapterFind == null || chapterFind.getChapters() == null) {
            return;
        }
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        chapters.addAll(chapterFind.getChapters());
        // Duplicate ids are kept and counted again. For example, 3 ids plus 2 more gives a count
        // of 5. count matches the list size afterwards only if it matched before.
        count += chapterFind.getChapters().size();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMinSub() {
        return minSub;
    }

    public void setMinSub(int minSub) {
        this.minSub = minSub;
    }

    public int getMaxSub() {
        return maxSub;
    }

    public void setMaxSub(int maxSub) {
        this.maxSub = maxSub;
    }

    /**
     * Number of comments found.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Integer> getChapters() {
        return chapters;
    }

    /**
     * Sets the found comment ids; the count follows the list.
     */
    public void setChapters(List<Integer> chapters) {
        this.chapters = chapters;
        this.count = chapters == null ? 0 : chapters.size();
    }

    public void setCompleteSearch(boolean completeSearch) {
        this.completeSearch = completeSearch;
    }
}
