package king.james.bible.android.event;

import king.james.bible.android.model.CChapterFind;

/**
 * Posted when the search of one chapter is complete.
 */
public class UpdateProgressEvent {

    private int value;
    private int completeCount;
    private int count;
    private CChapterFind valueFind;
    private long unicId;

    /**
     * @param value         - index of the chapter in the list
     * @param completeCount - chapters searched so far
     * @param count         - chapters to search
     * @param valueFind     - the hits found in the chapter
     * @param unicId        - id of the search
     */
    public UpdateProgressEvent(int value, int completeCount, int count, CChapterFind valueFind, long unicId) {
        this.value = value;
        this.completeCount = completeCount;
        this.count = count;
        this.valueFind = valueFind;
        this.unicId = unicId;
    }

    public int getValue() {
        return value;
    }

    public CChapterFind getValueFind() {
        return valueFind;
    }

    public long getUnicId() {
        return unicId;
    }

    /**
     * Progress text: chapters searched of all.
     */
    public String getText() {
        // For example, 3 chapters searched of 66 gives "3 / 66".
        return completeCount + " / " + count;
    }

    public boolean isComplete() {
        // Uses >= so a count reached or passed reads as complete. With count 0, every event is
        // complete.
        return completeCount >= count;
    }
}
