package king.james.bible.android.event;

/**
 * Shows or hides the banner area of the activity.
 */
public class ShowHideBannerEvent {

    /**
     * True shows the banner area, and false hides it.
     */
    private boolean show;

    public ShowHideBannerEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
