/*
 * Flashes a view's background from a base colour to a highlight colour and back, over two seconds.
 * The constructor builds the animator, and run starts it. Night mode uses dark colours and day
 * mode uses light ones.
 */
package king.james.bible.android.delayed;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;

public class DelayedSelectItemAnimator implements Runnable {

    /**
     * ObjectAnimator resolves this name to the view's setBackgroundColor setter.
     */
    private static final String PROPERTY_NAME = "backgroundColor";
    private static final long DURATION = 2000;

    private ObjectAnimator backgroundColorAnimator;
    private View view;
    private boolean nightMode;

    public DelayedSelectItemAnimator(View view, boolean nightMode) {
        this.view = view;
        this.nightMode = nightMode;
        createAnimator();
    }

    private void createAnimator() {
        if (view != null) {
            try {
                if (nightMode) {
                    // The three keyframes end on the starting colour, so the highlight fades back
                    // out. ArgbEvaluator blends each colour channel separately.
                    backgroundColorAnimator = ObjectAnimator.ofObject(view, PROPERTY_NAME, new ArgbEvaluator(),
                            0xff000000, 0xff263238, 0xff000000);
                } else {
                    backgroundColorAnimator = ObjectAnimator.ofObject(view, PROPERTY_NAME, new ArgbEvaluator(),
                            0xffffffff, 0xffa0b1b9, 0xffffffff);
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void run() {
        // Tries again to build the animator if construction failed. With a null view nothing
        // happens.
        if (backgroundColorAnimator == null) {
            createAnimator();
        }
        if (backgroundColorAnimator != null) {
            try {
                // The duration covers the whole three-keyframe sweep, so each half takes about one
                // second.
                backgroundColorAnimator.setDuration(DURATION);
                backgroundColorAnimator.start();
            } catch (Exception e) {
                Log.e(e.getMessage(), e.getMessage(), e);
            }
        }
    }
}
