/*
 * Shows the verse numbers of one chapter in a grid and reports the tapped verse to the activity.
 * onCreateView reads the chapter, subChapter and title arguments, then initGrid fills itemsList
 * through getItemsList and binds it to the grid. onItemClick indexes that same itemsList by the
 * tapped grid position, so the list and the adapter must not change apart. The hosting activity
 * must implement FragmentCallBackListener, because onAttach casts it.
 */
package king.james.bible.android.fragment.contents;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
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
import king.james.bible.android.event.UpdateMainFragmentEvent;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.fragment.listener.InternalFragmentListener;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

/**
 * Third page of the contents: the verse numbers of one chapter (arguments "chapter" and
 * "subChapter"). A click sends the verse to the activity.
 */
public class Contents3Fragment extends Fragment implements AdapterView.OnItemClickListener {

    public final static String TAG = Contents3Fragment.class.getSimpleName();

    protected GridView gridview;

    protected TextView titleTextView;

    protected List<String> itemsList;

    protected int chapter;

    protected int subChapter;

    protected String parameterTitle;

    protected BibleDataBase bibleDB;

    protected Preferences preferences;

    protected FragmentCallBackListener fragmentListener;

    protected InternalFragmentListener internalFragmentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // FragmentCallBackListener, so the fragment cannot attach to any other host.
        fragmentListener = (FragmentCallBackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        bibleDB = BibleDataBase.getInstance();
        // getArguments() must be set before the view is built; a missing "chapter" or "subChapter"
        // key reads as 0.
        chapter = getArguments().getInt("chapter");
        subChapter = getArguments().getInt("subChapter");
        // Without a title argument the heading is left empty.
        parameterTitle = getArguments().getString("parameterTitle", "");
        View root = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_contents_n
                : R.layout.fragment_contents, container, false);
        gridview = (GridView) root.findViewById(R.id.contents_grid);
        titleTextView = (TextView) root.findViewById(R.id.contents_title);
        titleTextView.setText(parameterTitle);
        initGrid(chapter);
        return root;
    }

    protected void initGrid(int chapter) {
        itemsList = getItemsList(chapter);
        // Eight columns on a tablet and five on a phone.
        gridview.setNumColumns(ScreenUtil.getInstance().isTablet() ? 8 : 5);
        // The adapter wraps itemsList and puts each string in content_item_text, so grid position
        // n is itemsList index n in onItemClick.
        gridview.setAdapter(new ArrayAdapter<>(getActivity(), preferences.isNightMode() ?
                R.layout.content_item_layout_n : R.layout.content_item_layout, R.id.content_item_text, itemsList));
        gridview.setOnItemClickListener(this);
        BibleScrollBuilder.prepareScrollView(gridview, preferences.isNightMode() ? R.color.night_scroll_color
                : R.color.day_scroll_color, getActivity());
    }

    /**
     * The verse numbers of the chapter, its headings left out.
     */
    protected List<String> getItemsList(int chapter) {
        List<String> items = new ArrayList<>();
        // The query takes subChapter + 1, so the argument counts from 0 and the database from 1:
        // subChapter 0 reads chapter row 1.
        Cursor cursor = bibleDB.getChapterCursor(chapter, subChapter + 1);
        // An empty cursor gives an empty list and an empty grid; the cursor is still closed below.
        if (cursor.moveToFirst()) {
            int headIndex = cursor.getColumnIndexOrThrow("head");
            int positionIndex = cursor.getColumnIndexOrThrow("position");
            do {
                // Rows with a non-zero head are headings and are skipped, so rows (heading, verse
                // 1, verse 2) give ["1", "2"], and grid positions no longer match cursor rows.
                if (cursor.getInt(headIndex) == 0) {
                    items.add(String.valueOf(cursor.getInt(positionIndex)));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * The result holds the verse counted from 0 and the rank of its row in the chapter, headings
     * counted, as the other Bible lists send them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive after the fragment is detached are ignored.
        if (getActivity() != null) {
            PowerManagerService.getInstance().start();
            ScreenUtil.hideKeyboard(getActivity());
            String verse = itemsList.get(position);
            // The rank is looked up from the verse string, because the grid position skips
            // headings while the rank counts them.
            int positionRank = bibleDB.getRankByChapter(chapter, subChapter + 1, verse);
            if (fragmentListener != null) {
                // Verse "3" is sent as position 2, while subChapter goes unchanged and chapter is
                // the argument as read.
                fragmentListener.onFragmentResultOk(new FragmentCallBackModel(chapter, subChapter,
                        Integer.parseInt(verse) - 1, positionRank));
            }
        }
    }

    /**
     * The place chosen, as an event for the reader.
     */
    protected UpdateMainFragmentEvent initEvent(long chapter, long subChapter, int position, int positionRank) {
        UpdateMainFragmentEvent event = new UpdateMainFragmentEvent();
        event.setOuterChapter(chapter);
        event.setOuterSubChapter(subChapter);
        event.setOuterPosition(position);
        event.setOuterPositionRank(positionRank);
        return event;
    }

    public int getChapter() {
        return chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public String getTitle() {
        return parameterTitle;
    }

    public InternalFragmentListener getInternalFragmentListener() {
        return internalFragmentListener;
    }

    public void setInternalListener(InternalFragmentListener internalFragmentListener) {
        this.internalFragmentListener = internalFragmentListener;
    }
}
