/*
 * Runs a book-level text search over the Bible database and lists per-book hit counts in a
 * RecyclerView, opening a popup of matching chapters when a row is tapped. A query of two or more
 * characters, sent with the search key or by toggling the exact-phrase or title/content options,
 * opens a chapter-selection dialog. Its selectChapters callback starts a SearchMainTask tagged
 * with a fresh unicId. Progress arrives through EventBus: UpdateListProgressEvent replaces the
 * result list and UpdateProgressEvent merges one book's hits into it, both ignored unless their id
 * matches the current unicId. On completion or pause, zero-hit books are pruned and the
 * empty-state note shows if nothing remains.
 */
package king.james.bible.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import king.james.bible.android.R;
import king.james.bible.android.adapter.holder.SearchItemSelectHandler;
import king.james.bible.android.adapter.holder.SearchTextViewHolder;
import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.adapter.recycler.SearchChapterBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.ChapterFindResultPopup;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectBookChaptersDialog;
import king.james.bible.android.event.EventBusReceiver;
import king.james.bible.android.event.UpdateListProgressEvent;
import king.james.bible.android.event.UpdateProgressEvent;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.holder.SearchProgressHolder;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.comparator.CChapterFindComparator;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.task.SearchMainTask;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

/**
 * The fragment is its own listener for clicks, the IME search key, the option toggles, the
 * chapter-selection dialog and the search text holder, so all user input funnels into
 * checkSearchMode or makeSearch.
 */
public class ChapterFindFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, SelectBookChaptersDialog.SelectBookChaptersListener, CompoundButton.OnCheckedChangeListener, SearchItemSelectHandler {

    private int chapter;
    private FragmentCallBackListener fragmentListener;

    private ChapterFindResultPopup mChapterFindResultPopup;
    private BibleDataBase bibleDB;
    private Preferences preferences;
    private SearchMainTask searchMainTask;

    private AutoCompleteTextView searchEdit;
    private LinearLayout noEntriesNotes;
    private SearchProgressHolder searchProgressHolder;
    private RecyclerView searchListView;
    /**
     * Identifies the running search. It is set to System.nanoTime() on each start and compared
     * with every progress event, so results from a replaced search are dropped; -1 means no search
     * has started.
     */
    private long unicId = -1;
    private CheckBox exactPhraseCheckBox;

    private RadioButton contentRadioButton;
    private RadioButton titleRadioButton;

    private long startTime;
    /**
     * Book range passed to the selection dialog and to the task; holds one of the SearchMode
     * values.
     */
    private int mode = SearchMode.ALL;

    /**
     * Chapters picked in the selection dialog and handed to SearchMainTask; replaced by an empty
     * set when the dialog is cancelled.
     */
    private Set<Long> selectedChapters;

    /**
     * Backing list of the adapter. updateAdapter swaps in a new list object and rebuilds the
     * adapter, so code must read this field each time rather than keep a reference.
     */
    private List<CChapterFind> chapterFinds = new ArrayList<>();
    private SearchChapterBookAdapter searchAdapter = null;

    /**
     * Row whose popup is open, kept so the popup can be reopened after a configuration change; -1
     * when none, and reset by the popup's dismiss listener.
     */
    private int selectedPosition = -1;

    private SearchTextViewHolder mSearchTextViewHolder;

    String TAG = ChapterFindFragment.class.getSimpleName() + ":: ";

    /**
     * Cleaned query written by setSearchText. getSearchText returns this cached value, so it lags
     * the edit box until setSearchText runs again.
     */
    private String mSearchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life so progress events reach onEvent even while the
        // view is rebuilt; undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no late event reaches the views during teardown. The database
        // search is then stopped, history saved and the task cancelled.
        EventBus.getDefault().unregister(this);
        hideProgress();
        SearchBookHistoryService.getInstance().save();
        cancelTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // History and preferences are restored here, before the last query is placed in the edit
        // box and the option states are read.
        SearchBookHistoryService.getInstance().restore();

        preferences = Preferences.getInstance();
        preferences.restore();
        bibleDB = BibleDataBase.getInstance();

        final int layout;
        if (preferences.isNightMode()) {
            layout = R.layout.activity_search_book_n;
        } else {
            layout = R.layout.activity_search_book;
        }
        final View root = inflater.inflate(layout, null);

        root.findViewById(R.id.search_page_back_btn).setOnClickListener(this);
        root.findViewById(R.id.search_cancel_btn).setOnClickListener(this);

        searchListView = (RecyclerView) root.findViewById(R.id.lv_search_result);
        exactPhraseCheckBox = (CheckBox) root.findViewById(R.id.exactPhraseCheckBox);
        final RelativeLayout searchTitleRelativeLayout = (RelativeLayout) root.findViewById(R.id.searchTitleRelativeLayout);
        searchTitleRelativeLayout.setVisibility(View.VISIBLE);

        contentRadioButton = (RadioButton) root.findViewById(R.id.contentRadioButton);
        titleRadioButton = (RadioButton) root.findViewById(R.id.titleRadioButton);

        // Radio and checkbox states are set before their listeners are attached, so restoring them
        // does not fire onCheckedChanged, which would save preferences and start a search check.
        if (preferences.isBookSearchTitle()) {
            titleRadioButton.setChecked(true);
        } else {
            contentRadioButton.setChecked(true);
        }

        noEntriesNotes = (LinearLayout) root.findViewById(R.id.no_entries_notes);

        noEntriesNotes.setVisibility(View.INVISIBLE);

        searchEdit = (AutoCompleteTextView) root.findViewById(R.id.search_page_search_text);
        searchEdit.setOnEditorActionListener(this);

        exactPhraseCheckBox.setChecked(preferences.isExactPhrase());

        exactPhraseCheckBox.setOnCheckedChangeListener(this);

        contentRadioButton.setOnCheckedChangeListener(this);
        titleRadioButton.setOnCheckedChangeListener(this);

        // The popup is built once per view with the book and chapter name map. Its dismiss
        // listener clears selectedPosition so a later configuration change does not reopen it.
        mChapterFindResultPopup = new ChapterFindResultPopup(getActivity(), bibleDB.getBookChapterAllNameMap(), fragmentListener, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedPosition = -1;
            }
        });

        searchListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Prefills the last query from history and puts the cursor at its end.
        searchEdit.setText(SearchBookHistoryService.getInstance().getLastSearch());
        searchEdit.setSelection(searchEdit.length());

        mSearchTextViewHolder = new SearchTextViewHolder(searchEdit, this);

        searchProgressHolder = new SearchProgressHolder(root.findViewById(R.id.rootProgressLayout));
        searchProgressHolder.hideProgress();

        return root;
    }

    /**
     * Book-range codes for the search: ALL is -1 and the groups run 1 to 3, with getMaxMod giving
     * the highest. The private constructor keeps it a constants holder.
     */
    public static class SearchMode {
        public static final int ALL = -1;
        public static final int OT = 1;
        public static final int NT = 2;
        public static final int AP = 3;

        public static int getMaxMod(){
            return AP;
        }

        private SearchMode() {
        }
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    /**
     * Cancels the task with interruption allowed and drops the reference, so a new search never
     * runs alongside an old one.
     */
    private void cancelTask() {
        if (searchMainTask != null) {
            searchMainTask.cancel(true);
            searchMainTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        searchEdit.requestFocus();

        // The keyboard is shown 300 ms later rather than right after requestFocus, giving the edit
        // box time to take focus.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtil.showKeyboard(searchEdit);
            }
        }, 300);
    }

    private String getSearchText() {
        return mSearchText;
    }

    private void setSearchText() {
        // Trims and strips every parenthesis; for example "  (grace) " becomes "grace". Callers
        // then require at least two characters.
        mSearchText = searchEdit.getText().toString().trim().replace("(", "").replace(")", "");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.exactPhraseCheckBox:
                preferences.setExactPhrase(isChecked);
                break;
            case R.id.contentRadioButton:
                if (isChecked) {
                    preferences.setBookSearchTitle(false);
                }
                break;
            case R.id.titleRadioButton:
                if (isChecked) {
                    preferences.setBookSearchTitle(true);
                }
                break;
        }
        // Preferences are saved on every toggle, then the search is rechecked so results follow
        // the new options.
        preferences.save();
        checkSearchMode();
    }

    private void checkSearchMode() {
        // Stops any running database search before the query is re-read, and queries under two
        // characters do nothing. With mode at ALL (-1), the test against getMaxMod (3) fails, so
        // the selection dialog opens and its callback starts the search.
        bibleDB.stopChapterSearch();
        setSearchText();
        if (getSearchText().length() >= 2) {
            if (mode > SearchMode.getMaxMod()) {
                makeSearch();
            } else {
                DialogUtil.showSelectBookChaptersDialog(getActivity(), mode, this);
            }
        }
    }

    /**
     * Called from SearchTextViewHolder; runs the same check as an option toggle.
     */
    @Override
    public void makeSearchBySelectItem() {
        checkSearchMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_page_back_btn:
                searchPageBackButtonClick();
                break;
            case R.id.search_cancel_btn:
                // Only empties the edit box; the current results stay on screen.
                searchEdit.setText("");
                break;
        }
    }

    /**
     * Stops the database search before popping the back stack, then saves history and notifies the
     * activity.
     */
    private void searchPageBackButtonClick() {
        ScreenUtil.hideKeyboard(getActivity());
        bibleDB.stopChapterSearch();
        getFragmentManager().popBackStack();
        SearchBookHistoryService.getInstance().save();
        if (fragmentListener != null) {
            fragmentListener.onFragmentResultBack();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentCallBackListener; otherwise the cast failure is
        // logged and rethrown with a message.
        try {
            fragmentListener = (FragmentCallBackListener) activity;
        } catch (ClassCastException e) {
            Log.e("", e.getMessage(), e);
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the IME search action is consumed, and a query under two characters is consumed
        // without searching. As mode starts at -1, the dialog path is taken, as in
        // checkSearchMode.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true;
            setSearchText();
            if (getSearchText().length() < 2) {
                return handled;
            }
            if (mode > 4) {
                makeSearch();
                return handled;
            }
            DialogUtil.showSelectBookChaptersDialog(getActivity(), mode, this);
        }
        return handled;
    }

    /**
     * Does nothing when detached. The old task is cancelled and rows cleared before progress
     * shows, so the list is empty while the new task fills it.
     */
    private void makeSearch() {
        if (getActivity() != null) {
            cancelTask();

            noEntriesNotes.setVisibility(View.INVISIBLE);
            setSearchText();
            final String search = getSearchText();
            if (search.length() >= 2) {
                searchProgressHolder.showProgress();
                searchProgressHolder.updateTitle(R.string.build_list);
                searchProgressHolder.updateMessage("");

                ScreenUtil.hideKeyboard(getActivity());
                if (searchAdapter != null) {
                    chapterFinds.clear();
                    updateAdapter(chapterFinds);
                }

                // mode is reset to ALL before it is passed to the task.
                mode = SearchMode.ALL;

                // A new nanoTime id makes every event from an earlier task fail the unicId checks
                // in onEvent.
                unicId = System.nanoTime();
                final String searchText = getSearchText();
                // The query is added to history and saved before the task starts, so it persists
                // even if the search is cancelled.
                SearchBookHistoryService.getInstance().addSearch(searchText);
                SearchBookHistoryService.getInstance().save();
                searchMainTask = new SearchMainTask(getActivity(), searchText, exactPhraseCheckBox.isChecked(), preferences.isBookSearchTitle(), selectedChapters, mode, unicId, null);
                startTime = System.currentTimeMillis();
                Log.i(TAG, TAG + "Start");
                searchMainTask.executeAsyncTask();

            }
        }
    }

    @Override
    public void selectChapters(Set<Long> selectedChapters) {
        // A null or empty selection ends the attempt: progress hides, and an empty list with the
        // no-entries note is shown.
        if (null == selectedChapters || selectedChapters.isEmpty()) {
            hideProgress();
            noEntriesNotes.setVisibility(View.VISIBLE);
            updateAdapter(new ArrayList<CChapterFind>());
        } else {
            this.selectedChapters = selectedChapters;
            makeSearch();
        }
    }

    @Override
    public void cancelSelect() {
        // Cancelling the dialog clears the chapter selection and any results shown.
        hideProgress();
        this.selectedChapters = new HashSet<>();
        updateAdapter(new ArrayList<CChapterFind>());
    }

    @Override
    public void onPause() {
        // Stops the search on pause and runs the same pruning as on completion, so partial results
        // shown on return hold no zero-hit books.
        bibleDB.stopChapterSearch();
        completePostExecute();
        super.onPause();
    }

    @EventBusReceiver
    public void onEvent(final UpdateListProgressEvent event) {
        // The whole list is swapped in on the UI thread, and the id is compared there so a list
        // from a replaced search is ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getUnicId() == unicId) {
                    updateAdapter(event.getList());
                }
            }
        });
    }

    @EventBusReceiver
    synchronized public void onEvent(final UpdateProgressEvent event) {
        if (getActivity() != null && event.getUnicId() == unicId) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Merged on the UI thread, where updateAdapter replaces the list, and only while
                    // this search is still the current one.
                    if (event.getUnicId() != unicId) {
                        return;
                    }
                    if (chapterFinds.get(event.getValue()) == null) {
                        chapterFinds.set(event.getValue(), event.getValueFind());
                    } else {
                        chapterFinds.get(event.getValue()).add(event.getValueFind());
                    }
                    searchProgressHolder.updateMessage(event.getText());
                    searchAdapter.notifyItemChanged(event.getValue());
                    // On the final event, progress is hidden, the elapsed time since startTime is
                    // logged and zero-hit rows are pruned.
                    if (event.isComplete()) {
                        hideProgress();

                        Log.i(TAG, TAG + "Stop. TIME: " + (System.currentTimeMillis() - startTime));

                        // Books with no hits are dropped; "no entries" shows when none is left.
                        completePostExecute();
                        searchAdapter.notifyDataSetChanged();
                        System.gc();
                    }
                }
            });
        }
    }

    /**
     * Stops the database search as well as hiding the progress view, so every path that hides
     * progress also halts searching.
     */
    private void hideProgress() {
        bibleDB.stopChapterSearch();
        searchProgressHolder.hideProgress();
    }

    private void completePostExecute() {
        // Zero-hit rows are collected first and removed together, since removing them inside the
        // index loop would skip the element after each removal.
        List<CChapterFind> listRemove = new ArrayList<>();
        for (int i = 0; i < chapterFinds.size(); i++) {
            if (chapterFinds.get(i).getCount() == 0) {
                listRemove.add(chapterFinds.get(i));
            }
        }
        if (!listRemove.isEmpty()) {
            chapterFinds.removeAll(listRemove);
            // searchAdapter is used without a null check, so this assumes a search has created an
            // adapter whenever zero-count rows exist.
            searchAdapter.notifyDataSetChanged();
        }

        if (chapterFinds.isEmpty()) {
            noEntriesNotes.setVisibility(View.VISIBLE);
        } else {
            noEntriesNotes.setVisibility(View.GONE);
        }

        hideProgress();
        // Ends by hiding the keyboard so the final list is fully visible.
        ScreenUtil.hideKeyboard(getActivity());
    }

    /**
     * Does nothing when detached. Clears the old list, adopts list as the backing list, sorts it
     * with CChapterFindComparator and builds a fresh adapter and layout manager. Since the old
     * list is cleared first, passing chapterFinds itself leaves an empty list.
     */
    private void updateAdapter(List<CChapterFind> list) {
        if (null != getActivity()) {
            if (null != chapterFinds) {
                chapterFinds.clear();
            }

            if (null != searchAdapter) {
                searchAdapter.notifyDataSetChanged();
            }

            chapterFinds = list;
            Collections.sort(chapterFinds, new CChapterFindComparator());

            searchAdapter = createAdapter();
            searchListView.setAdapter(searchAdapter);

            searchListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            searchAdapter.notifyDataSetChanged();

            if (chapterFinds.isEmpty()) {
                chapterFinds.clear();
                searchAdapter.notifyDataSetChanged();
                noEntriesNotes.setVisibility(View.VISIBLE);
            } else {
                noEntriesNotes.setVisibility(View.INVISIBLE);
            }

            // The scrollbar colour follows night mode and is reapplied after every adapter
            // rebuild.
            int scrollColorResId = preferences.isNightMode() ? R.color.night_scroll_color : R.color.day_scroll_color;
            BibleScrollBuilder.prepareScrollView(searchListView, scrollColorResId, getActivity());
        }
    }

    private SearchChapterBookAdapter createAdapter() {
        return new SearchChapterBookAdapter(chapterFinds, new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps are ignored while the popup is open or the list is empty. A tapped row is
                // stored in selectedPosition even with no hits, but only rows with hits open the
                // popup.
                if (!mChapterFindResultPopup.isShowing() && !chapterFinds.isEmpty()) {
                    CChapterFind find = chapterFinds.get(position);
                    selectedPosition = position;
                    if (find.getCount() > 0) {
                        // The popup gets the row's chapters, title and id with the current query
                        // and the saved exact-phrase and title options.
                        mChapterFindResultPopup.showPopupWindow(find.getChapters(), find.getTitle(), find.getId(), getSearchText(), preferences.isExactPhrase(), preferences.isBookSearchTitle());
                    }
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the open popup is dismissed and shown again for the same
        // row so it fits the new screen. Any failure, such as the row no longer existing, is
        // logged and ignored.
        if (selectedPosition != -1) {
            try{
                CChapterFind mChapterFind = chapterFinds.get(selectedPosition);
                mChapterFindResultPopup.dismiss();
                mChapterFindResultPopup.showPopupWindow(mChapterFind.getChapters(), mChapterFind.getTitle(), mChapterFind.getId(), getSearchText(), preferences.isExactPhrase(), preferences.isBookSearchTitle());
            }catch (Exception e){
                Log.e("", e.getMessage(), e);
            }
        }
    }
}
