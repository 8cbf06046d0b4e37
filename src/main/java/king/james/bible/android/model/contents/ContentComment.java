package king.james.bible.android.model.contents;

/**
 * How many comments a chapter holds and, when it holds one, the page of that comment.
 */
public class ContentComment {

    private int count;

    /**
     * Used only when count is 1; otherwise it is stored as given.
     */
    private int sliderPosition;

    public ContentComment(int count, int sliderPosition) {
        this.count = count;
        this.sliderPosition = sliderPosition;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSliderPosition() {
        return sliderPosition;
    }

    public void setSliderPosition(int sliderPosition) {
        this.sliderPosition = sliderPosition;
    }
}
