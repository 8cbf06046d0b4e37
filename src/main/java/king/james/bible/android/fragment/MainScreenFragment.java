package king.james.bible.android.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Set;
import java.util.TreeSet;

import king.james.bible.android.R;
import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.adapter.MainFragmentItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.delayed.DelayedSelectItemAnimator;
import king.james.bible.android.dialog.AddANoteDialog;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.dialog.SelectActionDialog.DialogActions;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.EventBusReceiver;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.model.chapter.ChapterSubChapter;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ShareTextUtil;

/**
 * The reader: a title bar and a pager of pages. This class reads the Bible, one chapter per page;
 * MainBookScreenFragment extends it to read the book, one comment per page.
 *
 * The outer place is where the reader is sent (by a contents, search, bookmarks or highlights
 * result) or where it was saved: outerPosition is the page, outerPositionRank the row in it
 * (Bible: row of the chapter, headings counted; book: paragraph) and outerSelStart the offset in
 * that row (book only).
 */
public class MainScreenFragment extends Fragment implements ViewPager.OnPageChangeListener {

    protected ViewPager mPager;
    protected TextView titleText;
    protected Preferences preferences = Preferences.getInstance();
    protected BibleDataBase bibleDB = BibleDataBase.getInstance();
    /**
     * Page count of the current mode: comments for the book, chapters for the Bible.
     */
    protected int numPages;
    protected int outerPosition;
    protected int outerPositionRank;
    protected float outerSelStart;
    /**
     * Whether the row the reader is sent to flashes.
     */
    protected boolean isAnimShow = true;
    protected FragmentCallBackModel mFragmentCallBackModel;

    private FrameLayout mRootView;
    private String searchText = "";
    private boolean exactPhrase;
    private boolean searchTitle;
    /**
     * Set when the reader is sent to a place; the next layout then goes there instead of to the
     * saved place.
     */
    private boolean isReturn;
    private boolean isScrollToNote;
    /**
     * Whether the Bible page at outerPosition flashes its row when it shows it.
     */
    private boolean isRowAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built inside a frame of its own, so a configuration change can build it again.
        mRootView = new FrameLayout(getActivity());
        buildLayout();
        return mRootView;
    }

    private void buildLayout() {
        // The old layout is removed, so a rebuild replaces it instead of adding a second one.
        mRootView.removeAllViews();
        // Settings are read again first, because night mode and book mode may have changed since
        // the last build.
        preferences.restore();
        LayoutInflater.from(getActivity()).inflate(preferences.isNightMode() ?
                R.layout.fragment_main_screen_n : R.layout.fragment_main_screen, mRootView, true);
        mPager = (ViewPager) mRootView.findViewById(R.id.main_screen_pager);
        // The pager opens where the reader is sent or at the saved place, not at the page it
        // showed when its view was taken away for another screen.
        mPager.setSaveEnabled(false);
        titleText = (TextView) mRootView.findViewById(R.id.main_screen_title_text);
        mRootView.findViewById(R.id.main_screen_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openMenu();
            }
        });
        // Must be set before initPager, because getCount and getSavedBiblePage read it.
        numPages = preferences.isBook() ? bibleDB.getBookTotalPagesCount() : bibleDB.getBiblePageCount();
        initPager();
        // isReturn is set by moveTo and cleared by goToOuterPosition, so only the first build
        // after moveTo goes to the outer place.
        if (isReturn) {
            goToOuterPosition();
        } else {
            setCurrentItem();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The place is kept, then the pages of the old pager are taken away and the layout is
        // built again for the new configuration.
        saveCurrentPage();
        // The old pages sit in the activity's fragment manager, so they are removed before a new
        // pager makes its own.
        getPagerAdapter().removePages();
        buildLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while the screen is in front; onPause unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // The place is saved every time the screen leaves the front.
        saveCurrentPage();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The pages live in the activity's fragment manager, not in this view, so they are taken
        // away with it; the pager makes new ones when the view is built again.
        getPagerAdapter().removePages();
        super.onDestroyView();
    }

    private ScreenSlidePagerAdapter getPagerAdapter() {
        return (ScreenSlidePagerAdapter) mPager.getAdapter();
    }

    /**
     * The Bible pager opens at the saved chapter; the last chapter if the saved one is past it.
     */
    protected void initPager() {
        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(pagerAdapter);
        // One page on each side is kept alive next to the shown one.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(getSavedBiblePage());
    }

    private int getSavedBiblePage() {
        // A saved page past the end falls back to the last page. For example, saved page 50 with
        // 40 pages gives 39.
        return (preferences.getCurrentPageBible() < numPages) ? preferences.getCurrentPageBible() : (numPages - 1);
    }

    /**
     * Title of a Bible page: book name and chapter number, e.g. "Genesis 1".
     */
    public void setTitle(int position) {
        ChapterSubChapter chapter = bibleDB.getChapterByPage(position);
        if (chapter != null) {
            // With no chapter for the page, the title keeps its old text.
            titleText.setText(bibleDB.getChapterNameById(chapter.getChapter()) + " " + chapter.getSubChapter());
        }
    }

    /**
     * Goes back to the saved place: the saved chapter, at the row last read in it.
     */
    protected void setCurrentItem() {
        // outerPosition becomes the saved page, so getItem opens it at outerPositionRank, the
        // saved row. Nothing flashes on a plain return.
        outerPosition = getSavedBiblePage();
        isRowAnimation = false;
        mPager.setCurrentItem(outerPosition);
        setTitle(outerPosition);
    }

    /**
     * Goes to the outer place the reader was sent to, and saves its chapter.
     */
    protected void goToOuterPosition() {
        setReturn(false);
        // The row flashes only when the sender asked for it.
        isRowAnimation = isAnimShow;
        mPager.setCurrentItem(outerPosition);
        setTitle(outerPosition);
        // The chapter is saved now, so a later build without isReturn opens the same chapter.
        preferences.setCurrentBiblePage(outerPosition);
        preferences.save();
    }

    /**
     * Saves the chapter shown, under the Bible's own key whatever the current mode, and keeps its
     * first row shown as the place to come back to.
     */
    protected void saveCurrentPage() {
        outerPosition = mPager.getCurrentItem();
        Fragment page = getPagerAdapter().getPage(outerPosition);
        // Only a Bible chapter page gives a row. When the page is missing or of another kind, the
        // rank keeps its last value.
        if (page instanceof ChapterPageFragment) {
            outerPositionRank = ((ChapterPageFragment) page).getFirstVisibleRow();
        }
        preferences.setCurrentBiblePage(outerPosition);
        preferences.save();
    }

    /**
     * Saves the page and place, e.g. before the mode or the day/night setting is switched.
     */
    public void saveState() {
        saveCurrentPage();
    }

    /**
     * Moves the reader to the place chosen on another screen. For the book the model holds the
     * page (position), the paragraph (positionRank) and the offset in it (selStart); for the Bible
     * the book id (chapter), the chapter index from 0 (subChapter) and the row in the chapter
     * (positionRank). The reader goes there when its view is built again.
     */
    public void moveTo(FragmentCallBackModel fragmentCallBackModel) {
        mFragmentCallBackModel = fragmentCallBackModel;
        if (preferences.isBook()) {
            outerPosition = fragmentCallBackModel.getPosition();
        } else {
            // subChapter counts from 0, while the page lookup counts chapters from 1: index 0 is
            // chapter 1.
            outerPosition = bibleDB.getBiblePagePosition((int) fragmentCallBackModel.getChapter(),
                    (int) fragmentCallBackModel.getSubChapter() + 1);
        }
        outerPositionRank = fragmentCallBackModel.getPositionRank();
        outerSelStart = fragmentCallBackModel.getSelStart();
        setSearchText(fragmentCallBackModel.getSearchText(), fragmentCallBackModel.isExactPhrase(),
                fragmentCallBackModel.isSearchTitle());
        isAnimShow = fragmentCallBackModel.isAnimShow();
        setScrollToNote(fragmentCallBackModel.isScrollToNote());
        // The move happens on the next buildLayout, not here.
        setReturn(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The place is saved when the side menu opens, since a menu choice may leave the reader.
     */
    @EventBusReceiver
    public void onEvent(DrawerOpenEvent event) {
        // The event can arrive after the fragment has left its activity; nothing is saved then.
        if (getActivity() != null) {
            saveCurrentPage();
        }
    }

    public void setSearchText(String searchText, boolean exactPhrase, boolean searchTitle) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
        this.searchTitle = searchTitle;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isExactPhrase() {
        return exactPhrase;
    }

    public boolean isSearchTitle() {
        return searchTitle;
    }

    public void setReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

    public boolean isScrollToNote() {
        return isScrollToNote;
    }

    public void setScrollToNote(boolean scrollToNote) {
        isScrollToNote = scrollToNote;
    }

    /**
     * Pages of the pager, kept by position while they are in the pager. In the Bible a page is a
     * chapter (ChapterPageFragment).
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager;
        private SparseArray<Fragment> mPages = new SparseArray<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            ChapterPageFragment page = new ChapterPageFragment();
            page.setPagePosition(position);
            // Only the page of the outer place opens at its row.
            if (position == outerPosition) {
                page.scrollToRow(outerPositionRank, isRowAnimation);
                isRowAnimation = false;
            }
            return page;
        }

        @Override
        public int getCount() {
            return numPages;
        }

        public Fragment getCurrentFragment() {
            return getPage(mPager.getCurrentItem());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // Every instance the pager shows is kept, including a restored one, so getPage and
            // removePages reach it.
            mPages.put(position, (Fragment) page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed only if it is the same object, so a newer page at that position
            // stays.
            if (mPages.get(position) == object) {
                mPages.remove(position);
            }
            super.destroyItem(container, position, object);
        }

        public Fragment getPage(int position) {
            return mPages.get(position);
        }

        /**
         * Takes every page away. The transaction runs with the next pending ones, so this can be
         * called while the fragment manager is busy.
         */
        public void removePages() {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < mPages.size(); i++) {
                transaction.remove(mPages.valueAt(i));
            }
            transaction.commitAllowingStateLoss();
            // After this, getPage returns null until the pager makes pages again.
            mPages.clear();
        }
    }

    /**
     * One Bible chapter: its headings and verses. A tap on a verse selects it or takes it out of
     * the selection; the menu button on the last verse tapped opens the actions for the selected
     * verses (highlight, underline, bookmark, note, copy, share).
     */
    public static class ChapterPageFragment extends Fragment implements View.OnClickListener,
            AdapterView.OnItemClickListener, SelectActionDialog.SelectActionDialogListener,
            AddANoteDialog.AddANoteDialogListener {

        /**
         * Milliseconds from the row being laid out to its flash.
         */
        private static final long ANIMATION_DELAY = 300;
        /**
         * These codes are passed to updateHighlight as they are, so changing one changes what is
         * written. 0 removes the mark.
         */
        private static final int HIGHLIGHT_NONE = 0;
        private static final int HIGHLIGHT_BLUE = 1;
        private static final int HIGHLIGHT_YELLOW = 2;
        private static final int HIGHLIGHT_RED = 3;
        private static final int HIGHLIGHT_GREEN = 4;
        private static final int HIGHLIGHT_UNDERLINE = 5;

        /**
         * -1 means no position was set; such a page removes itself and makes no view.
         */
        private int pagePosition = -1;
        private int chapterId;
        private int chapterNum;
        private ListView mListView;
        private MainFragmentItemAdapter mAdapter;
        /**
         * Verse numbers, not list rows. They are kept sorted, so last() is the highest verse.
         */
        private TreeSet<Integer> mSelectedSet = new TreeSet<>();
        /**
         * Row to show when the list is made, and whether it flashes.
         */
        private int mRow;
        private boolean mRowAnimation;
        private BibleDataBase bibleDB = BibleDataBase.getInstance();
        private Preferences preferences = Preferences.getInstance();

        public void setPagePosition(int pagePosition) {
            this.pagePosition = pagePosition;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the pager sets a position. A page the system re-creates after a restart has
            // none; the pager makes its own pages, so this one is taken away.
            if (pagePosition < 0) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (pagePosition < 0) {
                return null;
            }
            View view = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_chapter_page_n :
                    R.layout.fragment_chapter_page, container, false);
            mListView = (ListView) view.findViewById(R.id.chapter_page_list);
            ChapterSubChapter chapter = bibleDB.getChapterByPage(pagePosition);
            chapterId = chapter.getChapter();
            chapterNum = chapter.getSubChapter();
            mAdapter = MainFragmentItemAdapter.create(this, preferences.isNightMode(), mSelectedSet);
            mAdapter.changeCursor(bibleDB.getChapterCursor(chapterId, chapterNum));
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            // The row is shown only after the adapter is set, since setSelection needs the rows.
            showRow();
            return view;
        }

        @Override
        public void onDestroyView() {
            if (mAdapter != null) {
                // The chapter data is dropped with the view; onCreateView reads it again.
                mAdapter.changeCursor(null);
            }
            mListView = null;
            super.onDestroyView();
        }

        /**
         * The row of the chapter (headings counted) to show when the list is made; it flashes if
         * animation is set.
         */
        public void scrollToRow(int row, boolean animation) {
            mRow = row;
            mRowAnimation = animation;
        }

        public int getFirstVisibleRow() {
            // Before the list exists, this is the row the page will open at.
            return mListView != null ? mListView.getFirstVisiblePosition() : mRow;
        }

        private void showRow() {
            // setSelection puts the row at the top of the list.
            mListView.setSelection(mRow);
            if (mRowAnimation) {
                mRowAnimation = false;
                final int row = mRow;
                // The row view exists once the list has been laid out at the new place.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView == null) {
                            return;
                        }
                        // The child index is the row minus the first shown row; the result is null
                        // if the row is off screen.
                        View view = mListView.getChildAt(row - mListView.getFirstVisiblePosition());
                        if (view != null) {
                            view.postDelayed(new DelayedSelectItemAnimator(view, preferences.isNightMode()), ANIMATION_DELAY);
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter tags a heading row true; only verses are selected.
            if (Boolean.TRUE.equals(view.getTag())) {
                return;
            }
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            // Verse number from the "position" column, so heading rows do not shift it.
            int verse = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
            if (mSelectedSet.contains(verse)) {
                mSelectedSet.remove(verse);
                // The menu button moves to the last verse still selected.
                if (mAdapter.menuItem != null && mAdapter.menuItem == verse) {
                    mAdapter.menuItem = mSelectedSet.isEmpty() ? null : mSelectedSet.last();
                }
            } else {
                mSelectedSet.add(verse);
                // The menu button moves to the verse just added.
                mAdapter.menuItem = verse;
            }
            mAdapter.notifyDataSetChanged();
        }

        /**
         * The menu button of a selected verse.
         */
        @Override
        public void onClick(View v) {
            DialogUtil.showSelectActionDialog(getActivity(),
                    new DialogDataBookmark(new TreeSet<>(mSelectedSet)), this);
        }

        @Override
        public void actionSelected(DialogActions action, DialogDataBookmark mDialogDataBookmark) {
            // With no action, the selection stays as it is.
            if (action == null) {
                return;
            }
            Set<Integer> verses = mDialogDataBookmark.getSelectedSet();
            switch (action) {
                case blue:
                    bibleDB.updateHighlight(chapterId, chapterNum, verses, HIGHLIGHT_BLUE);
                    break;
                case yellow:
                    bibleDB.updateHighlight(chapterId, chapterNum, verses, HIGHLIGHT_YELLOW);
                    break;
                case red:
                    bibleDB.updateHighlight(chapterId, chapterNum, verses, HIGHLIGHT_RED);
                    break;
                case green:
                    bibleDB.updateHighlight(chapterId, chapterNum, verses, HIGHLIGHT_GREEN);
                    break;
                case uline:
                    bibleDB.updateHighlight(chapterId, chapterNum, verses, HIGHLIGHT_UNDERLINE);
                    break;
                case off:
                    bibleDB.updateHighlight(chapterId, chapterNum, verses, HIGHLIGHT_NONE);
                    break;
                case bookmark:
                    // A selection that is all bookmarked loses its bookmarks; otherwise every
                    // verse of it gets one.
                    bibleDB.updateBookmark(chapterId, chapterNum, verses, !isAllBookmarked(verses));
                    break;
                case note:
                    // A note belongs to one verse: the first one selected.
                    DialogUtil.showAddANoteDialog(getActivity(), chapterId, chapterNum,
                            new TreeSet<>(verses).first(), this);
                    break;
                case copy:
                    copyText(ShareTextUtil.prepareText(new TreeSet<>(verses), chapterId, chapterNum));
                    break;
                case share:
                    shareText(ShareTextUtil.prepareText(new TreeSet<>(verses), chapterId, chapterNum));
                    break;
            }
            // After every action the selection is dropped and the chapter is read again, so new
            // marks show.
            clearSelection();
            reload();
        }

        /**
         * The action dialog was closed without a choice: the selection is dropped.
         */
        @Override
        public void actionDismiss() {
            clearSelection();
        }

        @Override
        public void addANote(long chapterId, long subChapterId, int position, String note) {
            reload();
        }

        @Override
        public void delANote(long chapterId, long subChapterId, int position) {
            reload();
        }

        private boolean isAllBookmarked(Set<Integer> verses) {
            // Heading rows are skipped, and a null bookmark column means the verse is not
            // bookmarked. An empty selection counts as all bookmarked.
            Cursor cursor = mAdapter.getCursor();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (cursor.getInt(cursor.getColumnIndexOrThrow("head")) == 0
                        && verses.contains(cursor.getInt(cursor.getColumnIndexOrThrow("position")))
                        && cursor.isNull(cursor.getColumnIndexOrThrow("bookmark"))) {
                    return false;
                }
            }
            return true;
        }

        private void copyText(String text) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            BibleToast.showShortDurationToast(getActivity(), R.string.copied);
        }

        private void shareText(String text) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, getString(R.string.share_text)));
        }

        private void clearSelection() {
            mSelectedSet.clear();
            // The adapter is null while the page has no view; only the set is cleared then.
            if (mAdapter != null) {
                mAdapter.menuItem = null;
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Reads the chapter again, so new marks show; the list keeps its place.
         */
        private void reload() {
            if (mAdapter != null) {
                mAdapter.changeCursor(bibleDB.getChapterCursor(chapterId, chapterNum));
            }
        }
    }
}
