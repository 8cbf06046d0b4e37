package king.james.bible.android.fragment.span;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.adapter.span.BaseSpanAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;

/**
 * Base of the Bible span screens (verses with a mark, read through a cursor): the toolbar with its
 * back button and sliding search field, and the delete panel a row shows after a long press or a
 * swipe. Subclasses give the layout, map the list and run the search.
 */
public abstract class BaseSpanFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {

    protected Preferences preferences;

    protected BibleDataBase bibleDB;

    protected BaseSpanAdapter adapter;

    protected FragmentCallBackListener fragmentListener;

    /**
     * Kept in step with the search field by the text watcher. Subclasses search with this value.
     */
    protected String searchText = "";

    private LinearLayout mSliderLinearLayout;

    private EditText mSearchEditText;

    public abstract int getRootViewId();

    protected abstract void mapViews(View root);

    /**
     * Reloads the list for the current search text.
     */
    public abstract void makeSearch();

    /**
     * Removes the mark of the verse row with this id.
     */
    protected abstract void removeItem(long id);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException if the activity does not implement
        // FragmentCallBackListener.
        fragmentListener = (FragmentCallBackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        // preferences and bibleDB must be set before getRootViewId and mapViews, which subclasses
        // implement with them.
        preferences.restore();
        bibleDB = BibleDataBase.getInstance();
        View root = inflater.inflate(getRootViewId(), container, false);
        initToolbar(root);
        // Subclasses may load the list here, as BookmarksFragment does, so the adapter must be
        // created inside mapViews.
        mapViews(root);
        PowerManagerService.getInstance().start();
        return root;
    }

    private void initToolbar(View root) {
        mSliderLinearLayout = (LinearLayout) root.findViewById(R.id.span_search_slider);
        mSearchEditText = (EditText) root.findViewById(R.id.span_page_search_text);
        root.findViewById(R.id.span_page_back_btn).setOnClickListener(this);
        root.findViewById(R.id.span_page_search_btn).setOnClickListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including each typed letter, reloads the list.
                searchText = s.toString();
                makeSearch();
            }
        });
    }

    /**
     * The search text as typed in the toolbar.
     */
    protected String getSearchText() {
        return mSearchEditText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.span_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                // popBackStack is asynchronous, so the activity is told before the pop has run.
                getFragmentManager().popBackStack();
                if (fragmentListener != null) {
                    fragmentListener.onFragmentResultBack();
                }
                break;
            case R.id.span_page_search_btn:
                openSearch();
                break;
        }
        // Runs for every click, including ids the switch does not handle.
        PowerManagerService.getInstance().start();
    }

    /**
     * Slides the search field in by animating its right margin down to 5 over 500 ms, then gives
     * it the focus and the keyboard.
     */
    private void openSearch() {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSliderLinearLayout.getLayoutParams();
        // Margins are in pixels. If the margin is already 5, the animation changes nothing but
        // still gives the focus at its end.
        ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, 5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                // Changing the params alone does not lay the view out again, so each frame asks
                // for a layout.
                mSliderLinearLayout.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The focus and keyboard come only after the slide has finished.
                mSearchEditText.requestFocus();
                ScreenUtil.showKeyboard(mSearchEditText);
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The list already follows the typed text; the search key only closes the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ScreenUtil.hideKeyboard(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showItemDeleteView(view);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Shows the row's delete panel over it. Delete removes the mark of the verse whose row id the
     * text view carries as its tag and reloads the list; Cancel only hides the panel.
     */
    protected void showItemDeleteView(View itemView) {
        final LinearLayout delLayout = (LinearLayout) itemView.findViewById(R.id.bookmark_item_del_layout);
        // The tag must be a Long or null. A null tag makes Delete only hide the panel.
        final Long id = (Long) itemView.findViewById(R.id.bookmark_item_text).getTag();
        // Uses the row's height from its last measure, so the panel covers exactly the row.
        delLayout.getLayoutParams().height = itemView.getMeasuredHeight();
        delLayout.setVisibility(View.VISIBLE);
        // Listeners are set again on each show, so they hold the id of the row shown now, also
        // when a row view is reused.
        itemView.findViewById(R.id.span_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delLayout.setVisibility(View.GONE);
                if (id != null) {
                    removeItem(id);
                    // Reloads with the current searchText, so the filter is kept after a delete.
                    makeSearch();
                }
            }
        });
        itemView.findViewById(R.id.span_item_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delLayout.setVisibility(View.GONE);
            }
        });
        PowerManagerService.getInstance().start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rows are laid out against the screen width, which a rotation changes.
        if (adapter != null) {
            adapter.initWidth();
            adapter.notifyDataSetChanged();
        }
    }
}
