/*
 * Shows the book as a view pager of page fragments. The inner adapter builds those page fragments
 * and tracks which one is current, with the page count read from the database. The outer fragment
 * writes the current page and the in-page scroll position into preferences when a dialog is
 * created, when the drawer opens or when the configuration changes. It restores them later by
 * posting a delayed scroll to the current page fragment. The inherited fields outerPosition,
 * outerPositionRank and outerSelStart carry that position between saveCurrentPage,
 * goToOuterPosition and the scroll code, and isRefresh decides whether initPager replays it.
 */
package king.james.bible.android.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import de.greenrobot.event.EventBus;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.AddANoteBookDialog;
import king.james.bible.android.dialog.BookDialog;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.event.CreateDialogEvent;
import king.james.bible.android.event.CreateNoteDialogEvent;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.EventBusReceiver;
import king.james.bible.android.model.navigation.BookPageScrollModel;
import king.james.bible.android.model.navigation.PositionReturn;

public class MainBookScreenFragment extends MainScreenFragment {

    private static final String TAG = MainBookScreenFragment.class.getSimpleName();
    /**
     * Fixed wait in milliseconds before each posted scroll runs. The delay argument of
     * scrollToPosition does not change this wait; it only goes into the scroll model.
     */
    private static final long START_SCROLL = 300;

    private BookScreenSlidePagerAdapter mPagerAdapter;
    private BookDialog bookDialog;
    private AddANoteBookDialog addANoteBookDialog;
    /**
     * Starts true, so the first pager setup keeps the page from preferences and does not replay a
     * saved outer position.
     */
    private boolean isRefresh = true;

    public MainBookScreenFragment() {
        super();
        // createBookPageScrollModel copies this flag into every scroll model, so the first restore
        // scrolls carry false.
        isAnimShow = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Captures the page and the scroll position into preferences before the parent handles the
        // change, so the values restored below are the ones just taken.
        saveCurrentPage();
        super.onConfigurationChanged(newConfig);

        preferences.restore();
        mPager.setCurrentItem(preferences.getCurrentPage());

        if (bookDialog != null && bookDialog.isShowing()) {
            // The replacement is built from the old dialog's state before the old one is
            // dismissed. It then takes the field, so later configuration changes rebuild the
            // dialog that is actually shown.
            BookDialog bookDialogBuff = new BookDialog(getActivity(), bookDialog);
            bookDialogBuff.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bookDialog.dismiss();

            bookDialog = bookDialogBuff;
            bookDialog.show();
        }
        if (addANoteBookDialog != null && addANoteBookDialog.isShowing()) {
            addANoteBookDialog.dismiss();
            // The typed note text is read from the dismissed dialog and copied onto the
            // replacement that DialogUtil shows.
            final String text = addANoteBookDialog.getText();
            AddANoteBookDialog newDialog = DialogUtil.showAddANoteDialog(getActivity(), addANoteBookDialog);
            newDialog.setText(text);
        }

        // A false value makes initPager route through goToOuterPosition to the saved outer position.
        // It is set back to true only when a search scroll runs.
        isRefresh = false;
        // These are the values that saveCurrentPage stored at the start of this method. The 100
        // goes into the scroll model, while the wait stays START_SCROLL.
        PositionReturn mPositionReturn = new PositionReturn(
                preferences.getFirstVisibleItemPositionBook(),
                preferences.getItemOffsetCoefficientBook());
        scrollToPosition(mPositionReturn, 100);
    }

    @Override
    protected void initPager() {
        mPagerAdapter = new BookScreenSlidePagerAdapter(
                getFragmentManager(), bibleDB);
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive, so neighbouring page fragments may
        // already exist when the user swipes.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        // Clamps a stale saved page into range: with numPages 1189 and a saved page of 1200, the
        // pager opens page 1188.
        int page = (preferences.getCurrentPage() < numPages) ?
                preferences.getCurrentPage() : (numPages - 1);
        mPager.setCurrentItem(page);

        if (!isRefresh) {goToOuterPosition();}
    }

    @Override
    public void setTitle(int position) {
        Log.e(TAG, "setTitle of position " + position);
        // The title comes from the database by pager position, so it needs no page fragment to
        // exist yet.
        titleText.setText(bibleDB.readCommentTitleByPosition(position));
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The parent handles the selection first, then listeners on the default EventBus learn the
        // new page index.
        EventBus.getDefault().post(new BookPageSelectedEvent(position));
    }

    /**
     * Обновление Book Screen Fragment
     */
    @Override
    protected void goToOuterPosition() {
        Log.e(TAG, "position " + outerPosition);
        // Jumps to the saved page, updates the title, persists preferences, and then posts a
        // scroll built from the saved rank and offset.
        mPager.setCurrentItem(outerPosition);

        setTitle(outerPosition);
        preferences.save();

        scrollToPosition(
                new PositionReturn(outerPositionRank, outerSelStart),
                300);
    }

    @Override
    protected void saveCurrentPage() {
        // Before setPrimaryItem has run there is no current fragment. In that case only the page
        // number is saved, and outerPositionRank and outerSelStart keep their old values.
        if (mPagerAdapter.getCurrentFragment() != null) {
            PositionReturn aReturn = mPagerAdapter.getCurrentFragment().getFirstVisibleItemPositionBook();
            outerPositionRank = aReturn.getLastFullLoadPosition();
            preferences.setFirstVisibleItemPositionBook(outerPositionRank);

            outerSelStart = aReturn.getOffsetCoefficient();
            preferences.setItemOffsetCoefficientBook(outerSelStart);
        }

        outerPosition = mPager.getCurrentItem();
        // Clearing the search text makes later scrolls take the position branch of
        // scrollToPositionRun instead of the search branch.
        setSearchText("", isExactPhrase(), isSearchTitle());
        preferences.setCurrentBookPage(outerPosition);
        preferences.save();
    }

    @Override
    protected void setCurrentItem() {
        mPager.setCurrentItem(preferences.getCurrentPage());

        // The pager stops at the last page when the saved one is past it; the title follows the
        // page shown.
        setTitle(mPager.getCurrentItem());

        // Reads the in-page position that saveCurrentPage last stored, then restores it through
        // the same delayed scroll path.
        int fullLoadPosition = preferences.getFirstVisibleItemPositionBook();
        float offsetCoefficient = preferences.getItemOffsetCoefficientBook();
        scrollToPosition(
                new PositionReturn(fullLoadPosition, offsetCoefficient),
                300);
    }

    /**
     * Скрол по позиции
     *
     * @param positionReturn - позиция
     * @param delay          - задержка
     */
    private void scrollToPosition(final PositionReturn positionReturn, final int delay) {
        setReturn(false);
        // The runnable runs on the pager's thread after START_SCROLL milliseconds, by which time
        // the adapter may hold a different current fragment than at posting time.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPositionRun(positionReturn, delay);
            }
        }, START_SCROLL);
    }

    /**
     * Скрол по позиции
     *
     * @param positionReturn - позиция
     * @param delay          - задержка
     */
    private void scrollToPositionRun(final PositionReturn positionReturn, final int delay) {
        // With no current fragment nothing scrolls, but isAnimShow is still cleared.
        if (mPagerAdapter.getCurrentFragment() != null) {
            mPagerAdapter.getCurrentFragment().setActiveFragment(true);

            // While a search is active, the search position wins over the position passed in.
            // isRefresh is set back to true only here.
            if (getSearchText().length() > 0) {
                PositionReturn positionSearch = mPagerAdapter.getCurrentFragment().getPositionSearch();
                BookPageScrollModel mBookPageScrollModel = createBookPageScrollModel(positionSearch, 300);
                mPagerAdapter.getCurrentFragment().scrollToPosition(mBookPageScrollModel);
                isRefresh = true;
                return;
            } else {
                // For a coefficient above 1 the position passed in is ignored and the span lookup
                // uses the saved fields instead. For example, with rank 12 and outerSelStart 5.7,
                // the call becomes getPositionBookSpan(11, 5).
                if (positionReturn.getOffsetCoefficient() > 1) {
                    PositionReturn positionBookSpan = mPagerAdapter.getCurrentFragment()
                            .getPositionBookSpan(outerPositionRank - 1, (int) outerSelStart);
                    BookPageScrollModel mBookPageScrollModel = createBookPageScrollModel(positionBookSpan, 300);
                    mPagerAdapter.getCurrentFragment().scrollToPosition(mBookPageScrollModel);
                    return;
                } else {
                    BookPageScrollModel mBookPageScrollModel = createBookPageScrollModel(positionReturn, delay);
                    // When no position was ever saved, the page's scroll is locked instead of
                    // scrolling to position -1.
                    if (isEmptyScroll(mBookPageScrollModel)) {
                        mPagerAdapter.getCurrentFragment().lockScrollByEmptyPosition();
                        return;
                    } else {
                        mPagerAdapter.getCurrentFragment().scrollToPosition(mBookPageScrollModel);
                    }
                }

            }
        }
        // Reached only when there was no fragment or a plain scroll was made. The early returns
        // leave isAnimShow unchanged.
        isAnimShow = false;
    }

    /**
     * Пустая позиция
     *
     * @param model - модель скроллинга
     * @return - если пустая позиция то true иначе false
     */
    private boolean isEmptyScroll(BookPageScrollModel model) {
        // Both parts must hold: (-1, 0.0) is empty, but (-1, 0.5) or (0, 0.0) scrolls normally.
        return (model.getPositionReturn().getLastFullLoadPosition() == -1
                && model.getPositionReturn().getOffsetCoefficient() == 0);
    }

    /**
     * Создает модель для скроллинга
     *
     * @param positionReturn - позиция
     * @param delay          - задержка
     * @return - возвращает модель для скроллинга
     */
    private BookPageScrollModel createBookPageScrollModel(PositionReturn positionReturn, int delay) {
        BookPageScrollModel mBookPageScrollModel = new BookPageScrollModel(positionReturn, delay);
        // Flags are read when the model is built, not when the page performs the scroll.
        mBookPageScrollModel.setAnimShow(isAnimShow);
        mBookPageScrollModel.setScrollToNote(isScrollToNote());

        // The note request is consumed here, so only the first model built after it is set carries
        // the note id.
        if (mBookPageScrollModel.isScrollToNote()) {
            setScrollToNote(false);
            mBookPageScrollModel.setNoteId(mFragmentCallBackModel.getNoteId());
        }
        return mBookPageScrollModel;
    }

    /**
     * Запоминает быстрое меню и сохраняет текущую страницу
     *
     * @param event - событие
     */
    @EventBusReceiver
    public void onEvent(CreateDialogEvent event) {
        // The dialog is kept so that onConfigurationChanged can rebuild it, and the position is
        // saved while the dialog is open.
        bookDialog = event.getBookDialog();
        saveCurrentPage();
    }

    /**
     * Запоминает диалог Note и сохраняет текущую страницу
     *
     * @param event - событие
     */
    @EventBusReceiver
    public void onEvent(CreateNoteDialogEvent event) {
        addANoteBookDialog = event.getAddANoteBookDialog();
        saveCurrentPage();
    }

    /**
     * Событие отркытия боковой доски
     *
     * @param event - событие
     */
    @EventBusReceiver
    @Override
    public void onEvent(DrawerOpenEvent event) {
        // When the fragment has no activity, nothing is saved.
        if (getActivity() != null) {
            saveCurrentPage();
        }
    }

    /**
     * Creates one BookPageFragment per page on demand and remembers the fragment the pager last
     * made primary, which the scroll and save code read through getCurrentFragment.
     */
    public class BookScreenSlidePagerAdapter extends ScreenSlidePagerAdapter {

        private BookPageFragment mCurrentFragment;
        /**
         * The constructor replaces this with the database's book page count.
         */
        private int mNumPages = Integer.MAX_VALUE;
        private BibleDataBase mBibleDataBase;

        public BookScreenSlidePagerAdapter(FragmentManager fm, BibleDataBase bibleDataBase) {
            super(fm);
            mBibleDataBase = bibleDataBase;
            mNumPages = mBibleDataBase.getBookTotalPagesCount();
        }

        @Override
        public Fragment getItem(int position) {
            BookPageFragment mBookPageFragment = new BookPageFragment();
            mBookPageFragment.setPagerPosition(position);
            // Only the page at the saved outer position receives the search settings and the
            // active flag at creation. Other pages become active only when setPrimaryItem selects
            // them.
            if (outerPosition == position) {
                mBookPageFragment.setSearchText(getSearchText(),
                        isExactPhrase(), isSearchTitle());
                mBookPageFragment.setActiveFragment(true);
            }
            return mBookPageFragment;
        }

        /**
         * Если метод вернет константу PagerAdapter.POSITION_NONE,
         * то pager adapter решит, что Fragment для данной позиции изменился,
         * и ему придется удалить вьюшку данной фрагмента и создать новую.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mNumPages;
        }

        @Override
        public BookPageFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The check is by identity, so a page that is already current is not marked active
            // again on repeated calls for the same object.
            if (object instanceof BookPageFragment && getCurrentFragment() != object) {
                mCurrentFragment = (BookPageFragment) object;
                mCurrentFragment.setActiveFragment(true);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
