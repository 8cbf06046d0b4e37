/*
 * Shows a list of saved text spans under a shared toolbar with a sliding search box. The base
 * layout is inflated first, and the subclass layout is placed inside it. The spans are then loaded
 * on a worker thread: each span's comment is read once into a title and a paragraph list, and the
 * spans are turned into sorted list models. Back on the UI thread the search box is wired up, and
 * its text filters the models by title and rebuilds the adapter. A long press or a swipe marks a
 * row for deletion, and tapping a row pops this fragment and sends the span's location to the host
 * activity.
 */
package king.james.bible.android.fragment.span.bookspan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.R;
import king.james.bible.android.adapter.list.BookmarksBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.ProgressDialog;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.comparator.BookmarkBookComparator;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.ThreadLauncher;
import king.james.bible.android.utils.builder.ParagraphBuilder;
import king.james.bible.android.utils.listener.ThreadListener;
import king.james.bible.android.view.item.BookmarksBookRelativeLayout;
import king.james.bible.android.view.listener.SwipeDetector;

public abstract class BaseBookSpanFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, DeleteHandler {

    /**
     * Intent extra that records whether the search slider was open; it is written on pause and on
     * configuration change, and read in onCreateView to open the slider again.
     */
    public static final String OPEN_SEARCH = "open_search";

    protected LinearLayout noEntries;

    protected ListView mListView;

    protected BookmarksBookAdapter mAdapter;

    /**
     * Every model built from the span list, sorted; a search may give the adapter a filtered list
     * instead, but deletions always remove from this one.
     */
    protected List<BookmarkBook> mBookmarkBooks;

    /**
     * Current filter text, where empty means no filter; setSearchText can preset it so that
     * initRootActionsView restores the search.
     */
    protected String mSearchText = "";

    /**
     * Becomes true only when the open animation ends and is never set back to false here.
     */
    private boolean mOpenSearch = false;

    /**
     * Maps a comment id to that comment's paragraphs, filled once in initRootActions so that
     * building row text needs no database read per span.
     */
    private Map<Long, List<Paragraph>> mCommentMap;

    protected BibleDataBase mBibleDataBase;

    private LinearLayout mSliderLinearLayout;

    private EditText mSearchEditText;

    private SwipeDetector swipeDetector;

    protected FragmentCallBackListener mFragmentCallBackListener;

    /**
     * Maps a comment id to that comment's title, read by getTitle.
     */
    private Map<Long, String> mCommentTitleMap;

    /**
     * A comment with exactly this title adds nothing to a row title.
     */
    private static final String INTRO_TITLE = "Intro.";

    protected ViewGroup mContainerView;
    protected Preferences mPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = Preferences.getInstance();
        // Preferences are restored before night mode picks the layout, and getViewResId in
        // subclasses reads them too.
        mPreferences.restore();
        View root = inflater.inflate(mPreferences.isNightMode() ?
                R.layout.activity_bookspan_n : R.layout.activity_bookspan, null);
        // Hidden in initRootActionsView once the models are ready.
        ProgressDialog.showProgressDialog(getActivity());
        initToolbar(root);
        // The subclass layout may carry its own actionbar; it is hidden and removed so that only
        // the shell toolbar shows.
        mContainerView = (ViewGroup) inflater.inflate(getViewResId(), null);
        View containerActionbar = mContainerView.findViewById(R.id.actionbar);
        if (containerActionbar != null) {
            containerActionbar.setVisibility(View.GONE);
            mContainerView.removeView(containerActionbar);
        }
        FrameLayout mFrameLayout = (FrameLayout) root.findViewById(R.id.container);
        mFrameLayout.addView(mContainerView);

        // mapViews must bind mListView and noEntries before the loading thread ends, because
        // initList and postUpdateModels use them.
        mapViews(mContainerView);
        // Database reads run off the UI thread, and initRootActions posts its result back itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initRootActions();
            }
        }).start();
        boolean openSearch = false;
        PowerManagerService.getInstance().start();
        if (getActivity().getIntent() != null) {
            // Reopens the slider if it was open before a pause or rotation.
            openSearch = getActivity().getIntent().getBooleanExtra(OPEN_SEARCH, false);
        }
        if (openSearch) {
            openSearch();
        }
        return root;
    }


    /**
     * Called on the worker thread after mBibleDataBase has been set.
     */
    protected abstract List<BookSpan> getBookSpanList();

    /**
     * Called while building models, after mCommentMap is filled, so getParagraphList already has
     * data.
     */
    protected abstract String getText(BookSpan bookSpan);

    protected abstract int getDeleteTextResId();

    protected abstract int getToolbarTitleResId();

    protected abstract int getViewResId();

    /**
     * Must assign mListView and noEntries.
     */
    protected abstract void mapViews(View parent);


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getActivity().getIntent().putExtra(OPEN_SEARCH, mOpenSearch);
    }

    @Override
    public void onPause() {
        getActivity().getIntent().putExtra(OPEN_SEARCH, mOpenSearch);
        super.onPause();
    }

    private void initToolbar(View view) {
        mSliderLinearLayout = (LinearLayout) view.findViewById(R.id.span_search_slider);
        mSearchEditText = (EditText) view.findViewById(R.id.span_page_search_text);
        view.findViewById(R.id.span_page_back_btn).setOnClickListener(this);
        view.findViewById(R.id.span_page_search_btn).setOnClickListener(this);
        TextView titleTextView = (TextView) view.findViewById(R.id.actionbar_title_text);
        titleTextView.setText(getToolbarTitleResId());
    }


    /**
     * Collecting ids in a set reads each comment once; for example, five spans spread over two
     * comments give two reads. Both maps are filled before initModelList, because createModel
     * reads them through getTitle and getText.
     */
    protected void initRootActions() {
        mBibleDataBase = BibleDataBase.getInstance();
        List<BookSpan> mBookSpanList = getBookSpanList();

        mCommentTitleMap = new HashMap();
        mCommentMap = new HashMap();

        Set<Long> mSetComments = new HashSet<>();
        for (BookSpan mBookSpan : mBookSpanList) {
            mSetComments.add(mBookSpan.getCommentId());
        }
        for (Long id : new ArrayList<>(mSetComments)) {
            Comment mComment = mBibleDataBase.readCommentById(id);
            mCommentTitleMap.put(id, mComment.getTitle());
            mCommentMap.put(id, ParagraphBuilder.createModels(mComment, 0L));
        }
        initModelList(mBookSpanList);
        // If the fragment has been detached while loading, the UI step is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initRootActionsView();
                }
            });
        }
    }

    /**
     * On first load postUpdateModels does nothing because mAdapter is still null. makeSearch()
     * reopens a preset search, and makeSearch(mSearchText) builds the list in every case, filtered
     * or full.
     */
    protected void initRootActionsView() {
        postUpdateModels();
        initActions();
        ProgressDialog.hideProgressDialog();
        makeSearch();
        makeSearch(mSearchText);

        // The watcher is added after makeSearch() has put text in the box, so restoring that text
        // does not trigger the watcher.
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
                mSearchText = s.toString();
                if (mSearchText.length() < 1) {
                    mSearchText = "";
                }
                makeSearch(mSearchText);
            }
        });
    }

    /**
     * The result is empty unless the comment title is known and differs from INTRO_TITLE; in that
     * case it is a space followed by the title, so a title X gives " X".
     */
    protected String getTitle(BookSpan mBookSpan) {
        String title = "";
        String commentTitle = "";
        if (mCommentTitleMap.containsKey(mBookSpan.getCommentId())) {
            String cTitle = mCommentTitleMap.get(mBookSpan.getCommentId());
            if (!cTitle.equals(INTRO_TITLE)) {
                commentTitle = " " + cTitle;
            }
        }
        title = title + commentTitle;
        return title;
    }

    protected List<Paragraph> getParagraphList(long id) {
        // Returns an empty list for unknown ids or before the map exists, so callers can test
        // isEmpty instead of null.
        return mCommentMap != null && mCommentMap.containsKey(id) ? mCommentMap.get(id) : new ArrayList<Paragraph>();
    }

    protected void initActions() {
    }

    protected void initList(final List<BookmarkBook> bookmarkBooks) {
        if (getActivity() != null) {
            // Visibility follows the list passed in, which may be filtered, whereas
            // postUpdateModels uses the full list.
            noEntries.setVisibility(bookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            ThreadLauncher.runThread(getActivity(), new ThreadListener() {

                @Override
                public void runInBackground() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            // The adapter is built in the background and set in the UI step; if
                            // construction throws, the error is logged and mAdapter keeps its
                            // previous value.
                            mAdapter = new BookmarksBookAdapter(getActivity(), bookmarkBooks, getDeleteTextResId(),
                                    BaseBookSpanFragment.this);
                        } catch (Exception e) {
                            Log.i(e.getMessage(), e.getMessage(), e);
                        }
                    }
                }

                @Override
                public void runInUI() {
                    if (getActivity() != null && mAdapter != null) {
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemLongClickListener(BaseBookSpanFragment.this);
                        mListView.setOnItemClickListener(BaseBookSpanFragment.this);
                        // A new detector is made on every rebuild, and onItemClick reads it to
                        // tell a swipe from a tap.
                        swipeDetector = new SwipeDetector();
                        mListView.setOnTouchListener(swipeDetector);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Turns each span into one model and then sorts them.
     */
    protected void initModelList(List<BookSpan> bookSpanList) {
        mBookmarkBooks = new ArrayList<>();
        for (BookSpan mBookSpan : bookSpanList) {
            mBookmarkBooks.add(createModel(mBookSpan));
        }
        sortModelList(mBookmarkBooks);
    }

    protected void sortModelList(List<BookmarkBook> bookmarkBooks) {
        Collections.sort(bookmarkBooks, new BookmarkBookComparator());
    }

    protected BookmarkBook createModel(BookSpan bookSpan) {
        BookmarkBook mBookmarkBook = new BookmarkBook();
        mBookmarkBook.setBookSpan(bookSpan);
        mBookmarkBook.setText(getText(bookSpan));
        String title = getTitle(bookSpan);
        mBookmarkBook.setTitle(title);
        // The title stays plain, while titleView is the display copy that a search replaces with
        // bold markup and later restores from the title.
        mBookmarkBook.setTitleView(title);
        return mBookmarkBook;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentCallBackListener, otherwise attaching fails
            // with ClassCastException.
            mFragmentCallBackListener = (FragmentCallBackListener) activity;
        } catch (ClassCastException e) {
            Log.e("", e.getMessage(), e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back hides the keyboard, pops this fragment and then tells the host.
            case R.id.span_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                getFragmentManager().popBackStack();
                if (mFragmentCallBackListener != null) {
                    mFragmentCallBackListener.onFragmentResultBack();
                }
                break;
            case R.id.span_page_search_btn:
                openSearch();
                break;
            default:
                break;

        }
        // Runs on every click, including ids that match no case.
        PowerManagerService.getInstance().start();
    }

    private void openSearch() {
        // Animates the slider's right margin from its current value to 5 over 500 ms, re-laying it
        // out on each frame. When the animation ends, the open flag is set and the box gets focus
        // and the keyboard.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSliderLinearLayout.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, 5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                mSliderLinearLayout.requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mOpenSearch = true;
                if (mSearchEditText != null) {
                    mSearchEditText.requestFocus();
                    ScreenUtil.showKeyboard(mSearchEditText);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search IME action is consumed; any other action returns false so that the
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            makeSearch(mSearchEditText.getText().toString());
            handled = true;
        }
        return handled;
    }

    /**
     * Restores a preset search by opening the slider, putting the text in the box with the cursor
     * at its end, and filtering.
     */
    protected void makeSearch() {
        if (mSearchText != null && !mSearchText.isEmpty()) {
            openSearch();
            mSearchEditText.setText(mSearchText);
            mSearchEditText.setSelection(mSearchEditText.getText().length());
            makeSearch(mSearchText);
        }
    }

    /**
     * The list that a search filters; subclasses may override it.
     */
    protected List<BookmarkBook> getSearchModels() {
        return mBookmarkBooks;
    }

    /**
     * Matches are case-insensitive substrings of the plain title, and each match gets a titleView
     * with the search text wrapped in bold tags; for example, "ps" matches " Psalms". With null or
     * empty text every titleView is reset and the full list is shown. The filtered models are the
     * same objects as in mBookmarkBooks.
     */
    protected void makeSearch(String searchText) {
        List<BookmarkBook> searchModels = getSearchModels();
        if (searchText != null && !searchText.isEmpty()) {
            List<BookmarkBook> mSearchBookmarkBooks = new ArrayList<>();
            for (BookmarkBook mBookmarkBook : searchModels) {
                if (mBookmarkBook.getTitle().toLowerCase().contains(searchText.toLowerCase())) {
                    String title = AppUtils.replaceOnBoldSearch(mBookmarkBook.getTitle(), mBookmarkBook.getTitle(),
                            searchText, "<b>" + searchText + "</b>");
                    mBookmarkBook.setTitleView(title);
                    mSearchBookmarkBooks.add(mBookmarkBook);
                }
            }
            initList(mSearchBookmarkBooks);
        } else {
            for (BookmarkBook mBookmarkBook : searchModels) {
                mBookmarkBook.setTitleView(mBookmarkBook.getTitle());
            }
            initList(searchModels);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        prepareItemViewForDelete(position, view);
        // Returning true consumes the press, so no click follows it.
        return true;
    }

    private void prepareItemViewForDelete(int position, View itemView) {
        // position indexes the adapter's current list, which may be a filtered one, and the
        // model's delete flag is set along with the row view.
        BookmarksBookRelativeLayout view = (BookmarksBookRelativeLayout) itemView;
        view.showDeleteView();
        mAdapter.getModel(position).setDeleteMode(true);
        PowerManagerService.getInstance().start();
    }

    @Override
    public void onDelete(BookmarksBookRelativeLayout view) {
        // Deletes by span id and comment id, removes the model from the full list, and clears
        // delete mode on every remaining model.
        mBibleDataBase.deleteBookSpan(view.getModel().getBookSpan().getId(), view.getModel().getBookSpan().getCommentId());
        mBookmarkBooks.remove(view.getModel());
        for (BookmarkBook mBookmarkBook : mBookmarkBooks) {
            mBookmarkBook.setDeleteMode(false);
        }
        // A search shows a list of its own, so the search is made again without the deleted row.
        if (mSearchText != null && !mSearchText.isEmpty()) {
            makeSearch(mSearchText);
        } else {
            // With no search active, postUpdateModels refreshes the visibility and the current
            // adapter.
            postUpdateModels();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A swipe that ends on a row is treated like a long press.
        if (swipeDetector.swipeDetected()) {
            prepareItemViewForDelete(position, view);
        } else if (mFragmentCallBackListener != null) {
            PowerManagerService.getInstance().start();
            BookmarkBook mModel = ((BookmarksBookRelativeLayout) view).getModel();
            ScreenUtil.hideKeyboard(getActivity());
            // The host receives the paragraph rank, the comment's slider position from the
            // database, the chapter ids, and the span start offset plus 2 as the selection start.
            int positionRank = mModel.getBookSpan().getPosition();
            // The fragment is popped before the host receives the result.
            getFragmentManager().popBackStack();
            int sliderPosition = mBibleDataBase.readCommentPosition(mModel.getBookSpan().getCommentId());
            long chapter = mModel.getBookSpan().getChapterRootId();
            long subChapter = mModel.getBookSpan().getChapterId();
            int selStart = mModel.getBookSpan().getStartPosition() + 2;
            FragmentCallBackModel mFragmentCallBackModel = new FragmentCallBackModel(chapter, subChapter, sliderPosition, positionRank);
            mFragmentCallBackModel.setAnimShow(true);
            mFragmentCallBackModel.setScrollToNote(isScrollToNote());
            // The note id is sent only when isScrollToNote returns true, and it returns false by
            // default.
            if (mFragmentCallBackModel.isScrollToNote()) {
                mFragmentCallBackModel.setNoteId(mModel.getBookSpan().getId());
            }
            mFragmentCallBackModel.setSelStart(selStart);
            mFragmentCallBackListener.onFragmentResultOk(mFragmentCallBackModel);
        }
    }

    /**
     * Does nothing until an adapter exists; otherwise it sets visibility from the full list and
     * then invalidates and refreshes the adapter.
     */
    protected void postUpdateModels() {
        if (mAdapter != null) {
            noEntries.setVisibility(mBookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            mListView.setVisibility(!mBookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            mAdapter.notifyDataSetInvalidated();
            mAdapter.notifyDataSetChanged();
        }
    }

    protected boolean isScrollToNote() {
        return false;
    }

    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Setting this before the view is created makes initRootActionsView reopen the search with
     * this text.
     */
    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }
}
