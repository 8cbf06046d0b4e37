/*
 * Lists the Bible books in a grid and, on a tap, replaces itself with the chapter page for that
 * book. getChaptersList turns each entry of the database's chapter name map into a
 * ChapterShortNameAndMode, and initGrid sizes the grid and sets a tablet or phone adapter over
 * that list. onItemClick maps the tapped position back into the same itemsList. The chosen book's
 * id and name go to the next page as the "chapter" and "parameterTitle" arguments, and
 * internalFragmentListener is passed on to that page.
 */
package king.james.bible.android.fragment.contents;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.adapter.list.contents.BaseContentsAdapter;
import king.james.bible.android.adapter.list.contents.ContentsFragmentAdapter;
import king.james.bible.android.adapter.list.contents.ContentsTabletFragmentAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.contents.book.ContentsBook2Fragment;
import king.james.bible.android.fragment.listener.InternalFragmentListener;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

/**
 * First page of the contents: the books of the Bible. A click opens the book's chapters.
 */
public class ContentsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public final static String TAG = ContentsFragment.class.getSimpleName();

    /**
     * The mode of a Bible book: the plain text colour of the contents adapters.
     */
    private static final int BIBLE_BOOK_MODE = 1;

    protected GridView gridview;

    protected TextView titleTextView;

    protected List<ChapterShortNameAndMode> itemsList;

    protected Preferences preferences;

    protected InternalFragmentListener internalFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        View root = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_contents_n
                : R.layout.fragment_contents, container, false);
        gridview = (GridView) root.findViewById(R.id.contents_grid);
        titleTextView = (TextView) root.findViewById(R.id.contents_title);
        // getArguments() must be set before the view is built; without a title the heading is
        // empty.
        titleTextView.setText(getArguments().getString("parameterTitle", ""));
        initGrid();
        return root;
    }

    protected void initGrid() {
        // itemsList must be filled before getAdapter runs, because both adapters are built over
        // it.
        itemsList = getChaptersList();
        prepareGridView();
        gridview.setAdapter(getAdapter());
        gridview.setOnItemClickListener(this);
    }

    /**
     * The Bible books in id order; the book table has one name, shown in list and grid alike.
     */
    protected List<ChapterShortNameAndMode> getChaptersList() {
        List<ChapterShortNameAndMode> list = new ArrayList<>();
        // Each map key becomes the chapter id that onItemClick passes on, and each value becomes
        // both the short and the long name.
        for (Map.Entry<Integer, String> entry : BibleDataBase.getInstance().getChapterNameMap().entrySet()) {
            list.add(new ChapterShortNameAndMode(entry.getValue(), entry.getValue(), BIBLE_BOOK_MODE,
                    entry.getKey()));
        }
        return list;
    }

    protected BaseContentsAdapter getAdapter() {
        if (ScreenUtil.getInstance().isTablet()) {
            return new ContentsTabletFragmentAdapter(getActivity(), itemsList, false);
        }
        return new ContentsFragmentAdapter(getActivity(), itemsList, false);
    }

    protected void prepareGridView() {
        // Three columns on a tablet and two on a phone, fewer than the verse grid because book
        // names are wider than verse numbers.
        gridview.setNumColumns(ScreenUtil.getInstance().isTablet() ? 3 : 2);
        BibleScrollBuilder.prepareScrollView(gridview, preferences.isNightMode() ? R.color.night_scroll_color
                : R.color.day_scroll_color, getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PowerManagerService.getInstance().start();
        // The adapter shows itemsList in order, so the grid position indexes the book directly.
        ChapterShortNameAndMode model = itemsList.get(position);
        Contents2Fragment nextPage = getContents2Fragment();
        Bundle bundle = new Bundle();
        // The next page reads this as its "chapter" argument, so the book id from the name map
        // becomes the chapter the later pages query.
        bundle.putInt("chapter", model.getChapterID());
        bundle.putString("parameterTitle", model.getLongName());
        nextPage.setArguments(bundle);
        // If setInternalListener was never called, null is passed on and the later pages have no
        // contents screen to report to.
        nextPage.setInternalListener(internalFragmentListener);
        // On the back stack, so the back button returns to this page.
        getFragmentManager().beginTransaction()
                .replace(R.id.contents_page_frame_container, nextPage, Contents2Fragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    protected Contents2Fragment getContents2Fragment() {
        // In book mode the page is a ContentsBook2Fragment, which is a Contents2Fragment subtype,
        // so the transaction and its TAG stay the same.
        return preferences.isBook() ? new ContentsBook2Fragment() : new Contents2Fragment();
    }

    /**
     * Must be called before the first tap for the listener to reach the next page; the contents
     * screen sets it when it shows this page.
     */
    public void setInternalListener(InternalFragmentListener internalFragmentListener) {
        this.internalFragmentListener = internalFragmentListener;
    }
}
