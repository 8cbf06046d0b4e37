package king.james.bible.android.holder;

import android.view.View;
import android.widget.TextView;

import king.james.bible.android.R;

/**
 * The progress panel of the book search screen: a title and a message (books searched of all)
 * over a spinner, shown while a search runs.
 */
public class SearchProgressHolder {

    private View rootView;
    private TextView titleTextView;
    private TextView messageTextView;

    /**
     * Both text views are looked up once and must be inside rootView.
     */
    public SearchProgressHolder(View rootView) {
        this.rootView = rootView;
        titleTextView = (TextView) rootView.findViewById(R.id.progress_title_text);
        messageTextView = (TextView) rootView.findViewById(R.id.progress_message_text);
    }

    public void showProgress() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // GONE, so the hidden panel takes no space.
        rootView.setVisibility(View.GONE);
    }

    /**
     * resId must be a string resource.
     */
    public void updateTitle(int resId) {
        titleTextView.setText(resId);
    }

    public void updateMessage(String message) {
        messageTextView.setText(message);
    }
}
