/*
 * Runs the Bible text search inside the host activity and reports the chosen verse back to it.
 * onCreateView reloads the saved history and preferences, picks the day or night layout and gives
 * the result list an adapter with no cursor yet. The search runs from the keyboard's search key or
 * through makeSearchBySelectItem, and each run swaps a new database cursor into that adapter. A
 * tap on a row turns the row's id into chapter, verse and rank, pops this fragment and passes the
 * place to the activity. onDestroyView drops the cursor.
 */
package king.james.bible.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.adapter.SearchItemAdapter;
import king.james.bible.android.adapter.holder.SearchItemSelectHandler;
import king.james.bible.android.adapter.holder.SearchTextViewHolder;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.model.chapter.ChapterSubChapterCursorResult;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.SearchHistoryService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;

/**
 * The Bible search: the verses holding every word typed, with the words in bold. Each search is
 * kept in the history and offered as a hint while typing; a tap on a verse opens it in the reader.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener, SearchItemSelectHandler {

    private FragmentCallBackListener fragmentListener;
    private BibleDataBase bibleDB;
    private AutoCompleteTextView searchEdit;
    private LinearLayout noEntries;
    private SearchItemAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentCallBackListener, or this cast throws
        // ClassCastException when the fragment is attached.
        fragmentListener = (FragmentCallBackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved history is reloaded on every view creation, before makeSearch adds to it and
        // saves it.
        SearchHistoryService.getInstance().restore();
        Preferences preferences = Preferences.getInstance();
        preferences.restore();
        bibleDB = BibleDataBase.getInstance();

        // Night mode is read only here, so a change to it shows only when the view is created
        // again.
        View root = inflater.inflate(preferences.isNightMode() ? R.layout.activity_search_n : R.layout.activity_search,
                container, false);
        root.findViewById(R.id.search_page_back_btn).setOnClickListener(this);
        root.findViewById(R.id.search_cancel_btn).setOnClickListener(this);
        noEntries = (LinearLayout) root.findViewById(R.id.no_entries_notes);

        // With no cursor and empty search text, the list stays empty until the first search.
        adapter = SearchItemAdapter.create(getActivity(), preferences.isNightMode(), bibleDB.getChapterNameMap(), null,
                new String[]{"text"}, new int[]{R.id.search_item_text1}, 0, "");
        ListView searchList = (ListView) root.findViewById(R.id.lv_search_result);
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(this);

        searchEdit = (AutoCompleteTextView) root.findViewById(R.id.search_page_search_text);
        searchEdit.setOnEditorActionListener(this);
        // The holder gets this fragment as its SearchItemSelectHandler; no reference to it is kept
        // here.
        new SearchTextViewHolder(searchEdit, this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                // The fragment leaves the back stack before the listener is told, so the activity
                // reacts once this page is gone.
                getFragmentManager().popBackStack();
                if (fragmentListener != null) {
                    fragmentListener.onFragmentResultBack();
                }
                break;
            case R.id.search_cancel_btn:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            makeSearch();
            return true;
        }
        return false;
    }

    @Override
    public void makeSearchBySelectItem() {
        makeSearch();
    }

    /**
     * Finds the verses for the typed text and saves the text in the history; empty text finds
     * nothing and is not saved. As in the book search, parentheses are dropped and the text
     * trimmed; the words are handed on with single spaces between them.
     */
    private void makeSearch() {
        // For example "  God (so)   loved " becomes "God so   loved" after the parentheses go and
        // the ends are trimmed, and then "God so loved".
        String text = searchEdit.getText().toString().replace("(", "").replace(")", "").trim().replaceAll("\\s+", " ");
        // On empty text the keyboard stays open and the earlier results stay shown.
        if (text.isEmpty()) {
            return;
        }
        ScreenUtil.hideKeyboard(getActivity());
        SearchHistoryService.getInstance().addSearch(text);
        // The history is saved right after each addition.
        SearchHistoryService.getInstance().save();
        // The text is set before the new cursor arrives, so rows built from that cursor can use it
        // for the bold words.
        adapter.setSearchText(text, false);
        adapter.changeCursor(bibleDB.getSearchCursor(text));
        // INVISIBLE rather than GONE keeps the marker's space in the layout.
        noEntries.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // A position the cursor cannot reach ends the click without leaving the page.
        if (!cursor.moveToPosition(position)) {
            return;
        }
        // The cursor must have an "_id" column, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        ChapterSubChapterCursorResult res = bibleDB.getAllStuffById(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        // The lookup takes the chapter counted from 1 and the verse as a string: a subChapter of 2
        // is passed as 3.
        int positionRank = bibleDB.getRankByChapter(res.getChapter(), res.getSubChapter() + 1,
                String.valueOf(res.getPosition()));
        ScreenUtil.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
        if (fragmentListener != null) {
            // Numbered as in HighlightsFragment: chapter index from 0, verse from 0, and the row of
            // the verse in its chapter.
            fragmentListener.onFragmentResultOk(new FragmentCallBackModel(res.getChapter(), res.getSubChapter(),
                    res.getPosition() - 1, positionRank));
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the cursor here stops the adapter from holding it after the list is gone.
        adapter.changeCursor(null);
        super.onDestroyView();
    }
}
