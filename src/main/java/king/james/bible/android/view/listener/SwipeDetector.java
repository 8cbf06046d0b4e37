package king.james.bible.android.view.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a list that remembers whether the last touch was a sideways swipe. A swipe is
 * consumed, so the list does not scroll and the touch ends as a row click; the click handler asks
 * swipeDetected() to tell a swipe from a tap.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * In pixels, as MotionEvent.getX reports them, not scaled by screen density.
     */
    private static final int HORIZONTAL_MIN_DISTANCE = 40;

    private float downX;

    private boolean swipeDetected = false;

    public boolean swipeDetected() {
        return swipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Cleared on every new touch, so a tap after a swipe reads as a tap.
                swipeDetected = false;
                // The list still gets the down event, so it can report the click later.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only sideways distance counts. E.g. down at x 10 and a move to x 200 is 190 px,
                // a swipe.
                if (Math.abs(event.getX() - downX) > HORIZONTAL_MIN_DISTANCE) {
                    swipeDetected = true;
                }
                // Moves of a swipe are kept from the list, so it neither scrolls nor cancels the
                // pressed row.
                return swipeDetected;
        }
        // Up, cancel and other events go on to the list, so it still performs the row click.
        return false;
    }
}
