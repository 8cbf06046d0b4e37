/*
 * Fills a grid with the chapter numbers of one Bible book and opens a chapter's verses on click.
 * onCreateView reads the arguments "chapter" and "parameterTitle", picks the day or night layout
 * and builds the grid through initGrid. The numbers are read from the database pages of the book,
 * stored as strings in itemsList and parsed back when a cell is clicked. A click gives a new
 * Contents3Fragment its arguments and the listener set through setInternalListener, then swaps it
 * in with a back stack entry. The protected members and the getContents3Fragment factory let a
 * subclass change the grid or the next page.
 */
package king.james.bible.android.fragment.contents;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.listener.InternalFragmentListener;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

/**
 * Second page of the contents: the chapter numbers of the book given by the argument "chapter". A
 * click opens the chapter's verses.
 */
public class Contents2Fragment extends Fragment implements AdapterView.OnItemClickListener {

    public final static String TAG = Contents2Fragment.class.getSimpleName();

    protected GridView gridview;

    protected TextView titleTextView;

    protected List<String> itemsList;

    protected int chapter;

    protected String parameterTitle;

    protected Preferences preferences;

    protected InternalFragmentListener internalFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        // getArguments() must not be null; a missing "chapter" reads as 0 and a missing title as
        // "".
        chapter = getArguments().getInt("chapter");
        parameterTitle = getArguments().getString("parameterTitle", "");
        View root = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_contents_n
                : R.layout.fragment_contents, container, false);
        gridview = (GridView) root.findViewById(R.id.contents_grid);
        titleTextView = (TextView) root.findViewById(R.id.contents_title);
        titleTextView.setText(parameterTitle);
        initGrid(chapter);
        return root;
    }

    /**
     * itemsList must be filled before the adapter is built, because onItemClick reads it at the
     * same position.
     */
    protected void initGrid(int chapter) {
        itemsList = getItemsList(chapter);
        prepareGridView();
        gridview.setAdapter(new ArrayAdapter<>(getActivity(), preferences.isNightMode() ?
                R.layout.content_item_layout_n : R.layout.content_item_layout, R.id.content_item_text, itemsList));
        gridview.setOnItemClickListener(this);
    }

    /**
     * The chapter numbers of a Bible book. The reader shows one chapter per page, so they are read
     * from the pages of the book, which follow the pages of the books before it.
     */
    protected List<String> getItemsList(int chapter) {
        BibleDataBase bibleDB = BibleDataBase.getInstance();
        // The book's first chapter page is its subChapter 0; for example, firstPage 50 and count 3
        // read pages 50, 51 and 52.
        int firstPage = bibleDB.getBiblePagePosition(chapter, 0);
        int count = bibleDB.getSubChapterCount(chapter);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The stored text is the chapter number that page reports, not the loop index.
            items.add(String.valueOf(bibleDB.getChapterByPage(firstPage + i).getSubChapter()));
        }
        return items;
    }

    protected void prepareGridView() {
        // Tablets get 8 columns, other screens 5.
        gridview.setNumColumns(ScreenUtil.getInstance().isTablet() ? 8 : 5);
        BibleScrollBuilder.prepareScrollView(gridview, preferences.isNightMode() ? R.color.night_scroll_color
                : R.color.day_scroll_color, getActivity());
    }

    /**
     * Opens the verses of the chosen chapter; subChapter counts chapters from 0 (chapter number
     * minus one), as the reader's results do.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the fragment is no longer attached, the click is ignored.
        if (getActivity() != null) {
            PowerManagerService.getInstance().start();
            // The number comes back from the cell text; a cell "3" gives subChapter 2 and the
            // title plus " 3".
            int chapterNum = Integer.parseInt(itemsList.get(position));
            Contents3Fragment nextPage = getContents3Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("subChapter", chapterNum - 1);
            bundle.putInt("chapter", chapter);
            bundle.putString("parameterTitle", parameterTitle + " " + chapterNum);
            nextPage.setArguments(bundle);
            // If setInternalListener was not called, null is passed on to the next page.
            nextPage.setInternalListener(internalFragmentListener);
            // The back stack entry lets Back return to this grid.
            getFragmentManager().beginTransaction()
                    .replace(R.id.contents_page_frame_container, nextPage, Contents3Fragment.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * A subclass can override this to open another kind of verse page.
     */
    protected Contents3Fragment getContents3Fragment() {
        return new Contents3Fragment();
    }

    public void setInternalListener(InternalFragmentListener internalFragmentListener) {
        this.internalFragmentListener = internalFragmentListener;
    }
}
