package king.james.bible.android.fragment.span;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import king.james.bible.android.R;
import king.james.bible.android.adapter.span.BookmarksItemAdapter;
import king.james.bible.android.model.chapter.ChapterSubChapterCursorResult;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.view.listener.SwipeDetector;

/**
 * The Bible bookmarks: the bookmarked verses, newest first, filtered by the book name typed in the
 * toolbar's search field. A tap opens the verse in the reader; a swipe or long press offers to
 * remove the bookmark.
 */
public class BookmarksFragment extends BaseSpanFragment implements AdapterView.OnItemClickListener {

    private ListView bookmarksList;

    private LinearLayout noEntries;

    private SwipeDetector swipeDetector;

    @Override
    public int getRootViewId() {
        return preferences.isNightMode() ? R.layout.activity_bookmarks_n : R.layout.activity_bookmarks;
    }

    @Override
    protected void mapViews(View root) {
        noEntries = (LinearLayout) root.findViewById(R.id.no_entries_bookmarks);
        bookmarksList = (ListView) root.findViewById(R.id.lv_bookmarks_result);
        bookmarksList.setOnItemClickListener(this);
        bookmarksList.setOnItemLongClickListener(this);
        swipeDetector = new SwipeDetector();
        // Records swipes so that onItemClick can tell a swipe from a tap.
        bookmarksList.setOnTouchListener(swipeDetector);

        adapter = BookmarksItemAdapter.create(getActivity(), preferences.isNightMode());
        bookmarksList.setAdapter(adapter);
        // The first load runs with searchText as it is at creation.
        makeSearch();
    }

    /**
     * Reads the bookmarks again for the search text; the old cursor is closed.
     */
    @Override
    public void makeSearch() {
        adapter.setSearchText(searchText);
        adapter.changeCursor(bibleDB.getBookmarksCursor(searchText));
        // INVISIBLE keeps the panel's space in the layout.
        noEntries.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A swipe on a row shows its delete view instead of opening the verse.
        if (swipeDetector.swipeDetected()) {
            showItemDeleteView(view);
            return;
        }
        Long tag = (Long) view.findViewById(R.id.bookmark_item_text).getTag();
        // This screen is popped before the result goes to the activity.
        getFragmentManager().popBackStack();
        if (tag != null && fragmentListener != null) {
            // Numbered as in HighlightsFragment: chapter index from 0, verse from 0, and the row of
            // the verse in its chapter.
            ChapterSubChapterCursorResult res = bibleDB.getAllStuffById(tag);
            // Same shift as the contents pages: the query gets subChapter + 1, and the verse
            // number is passed as text.
            int positionRank = bibleDB.getRankByChapter(res.getChapter(), res.getSubChapter() + 1,
                    String.valueOf(res.getPosition()));
            fragmentListener.onFragmentResultOk(new FragmentCallBackModel(res.getChapter(), res.getSubChapter(),
                    res.getPosition() - 1, positionRank));
        }
    }

    @Override
    protected void removeItem(long id) {
        bibleDB.removeBookmark(id);
    }

    @Override
    public void onDestroyView() {
        // A null cursor lets the adapter close the last one when the view goes.
        adapter.changeCursor(null);
        super.onDestroyView();
    }
}
