/*
 * Sets up the screen in a fixed order: it loads the day or night layout, wires the side menu,
 * registers for events, then opens the database. Only a fresh start, with no saved state, moves
 * the book to the day's reading and builds the reader. The reader sits in main_container under
 * READER_TAG as the root with no back stack entry, and each menu screen replaces it and is pushed
 * on the back stack, so popping the whole stack brings the reader back. Preferences holds the
 * shared state (Bible or book mode, night mode, back mode), and the reader's place is saved before
 * either mode changes.
 */
package king.james.bible.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.db.BibleDataBaseHelper;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.EventBusReceiver;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.event.ShowHideBannerEvent;
import king.james.bible.android.exeption.CopyDBException;
import king.james.bible.android.fragment.ChapterFindFragment;
import king.james.bible.android.fragment.FeedbackFragment;
import king.james.bible.android.fragment.MainBookScreenFragment;
import king.james.bible.android.fragment.MainScreenFragment;
import king.james.bible.android.fragment.SearchFragment;
import king.james.bible.android.fragment.contents.ContentsMainFragment;
import king.james.bible.android.fragment.contents.book.ContentsBookMainFragment;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.fragment.span.BookmarksFragment;
import king.james.bible.android.fragment.span.HighlightsFragment;
import king.james.bible.android.fragment.span.bookspan.BookmarksBookFragment;
import king.james.bible.android.fragment.span.bookspan.HighlightsBookFragment;
import king.james.bible.android.fragment.span.bookspan.NotesBookFragment;
import king.james.bible.android.holder.MenuBookHolder;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.BookService;
import king.james.bible.android.service.CrashlyticsLogService;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;

/**
 * The start screen: prepares the database, shows the reader of the current mode and hosts every
 * other screen as a fragment on a back stack, opened from the side menu.
 */
public class MainActivity extends BaseActivity implements FragmentCallBackListener, View.OnClickListener {

    /**
     * Tag of the reader fragment, whichever of the two reader classes it is; getReader finds it by
     * this tag.
     */
    public static final String READER_TAG = "reader";

    /**
     * Every id here is dereferenced straight from findViewById, so each must exist in both
     * activity_main and activity_main_n or initMenu throws.
     */
    private static final int[] MENU_ITEMS = {R.id.menu_contents, R.id.menu_search, R.id.menu_bookmarks,
            R.id.menu_notes, R.id.menu_highlights, R.id.menu_feedback, R.id.menu_day_night, R.id.menu_book_item};

    private Preferences preferences;
    private DrawerLayout mDrawerLayout;
    private View mMenuDrawer;
    private View mBannerArea;
    private MenuBookHolder mMenuBookHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Preferences.getInstance();
        setContentView(preferences.isNightMode() ? R.layout.activity_main_n : R.layout.activity_main);
        // Must run before prepareDataBase, whose failure path removes the click listeners set
        // here; in the other order the listeners would be set again after the failure.
        initMenu();
        // Registered on every path, including a failed database, matching the unconditional
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        if (!prepareDataBase()) {
            return;
        }
        // With saved state the fragment manager restores the reader and back stack itself, and a
        // second showReader would drop the restored screens; this is also why a day/night recreate
        // does not jump to the day's reading.
        if (savedInstanceState == null) {
            // Runs before showReader so the new reader is built at the page stored here.
            openDayReading();
            showReader();
        }
    }

    /**
     * Copies or upgrades the database file and opens it. A failure sends the collected logs and
     * tells the user instead of crashing, and leaves the menu items without action and Back
     * without a reader to return to, since every screen they open reads the database.
     */
    private boolean prepareDataBase() {
        try {
            new BibleDataBaseHelper().createOrUpdateDataBase();
            BibleDataBase.getInstance().open();
            return true;
        } catch (CopyDBException e) {
            CrashlyticsLogService.getInstance().sendLogs();
            BibleToast.showShortDurationToast(this, R.string.db_error);
            for (int id : MENU_ITEMS) {
                findViewById(id).setOnClickListener(null);
            }
            preferences.clearNeedToBackMode();
            return false;
        }
    }

    /**
     * On the first start of a run the book opens at today's reading, when one has today's date.
     */
    private void openDayReading() {
        if (!BookService.isLoadDay()) {
            return;
        }
        // Cleared before the mode check, so the lookup is tried once per run even when the app
        // starts in Bible mode.
        BookService.setLoadDay(false);
        if (!preferences.isBook()) {
            return;
        }
        int position = BibleDataBase.getInstance().getSermonPagePosition();
        // A negative position means no reading was found, and the saved page is left as it was.
        if (position >= 0) {
            preferences.setCurrentBookPage(position);
            // The stored scroll item and offset belong to the old page, so they are reset rather
            // than applied to the new one.
            preferences.setFirstVisibleItemPositionBook(-1);
            preferences.setItemOffsetCoefficientBook(0);
            preferences.save();
        }
    }

    private void initMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuDrawer = findViewById(R.id.menu_drawer);
        mBannerArea = findViewById(R.id.banner_area);
        mMenuBookHolder = new MenuBookHolder(findViewById(R.id.menu_book_item),
                (TextView) findViewById(R.id.menu_title));
        for (int id : MENU_ITEMS) {
            findViewById(id).setOnClickListener(this);
        }
        prepareMenu();
        // Posts a DrawerOpenEvent each time the drawer finishes opening.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                EventBus.getDefault().post(new DrawerOpenEvent());
            }
        });
    }

    /**
     * The menu offers the other mode, and notes only in BOOK mode.
     */
    private void prepareMenu() {
        mMenuBookHolder.prepareMenuMode();
        findViewById(R.id.menu_notes).setVisibility(preferences.isBook() ? View.VISIBLE : View.GONE);
    }

    public void openMenu() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        PowerManagerService.getInstance().start();
        switch (v.getId()) {
            case R.id.menu_contents:
                // Each item picks its book or Bible screen from the mode at click time.
                showScreen(preferences.isBook() ? new ContentsBookMainFragment() : new ContentsMainFragment());
                break;
            case R.id.menu_search:
                showScreen(preferences.isBook() ? new ChapterFindFragment() : new SearchFragment());
                break;
            case R.id.menu_bookmarks:
                showScreen(preferences.isBook() ? new BookmarksBookFragment() : new BookmarksFragment());
                break;
            case R.id.menu_notes:
                showScreen(new NotesBookFragment());
                break;
            case R.id.menu_highlights:
                showScreen(preferences.isBook() ? new HighlightsBookFragment() : new HighlightsFragment());
                break;
            case R.id.menu_feedback:
                showScreen(new FeedbackFragment());
                break;
            case R.id.menu_day_night:
                // The reader's place is stored under the current mode before the flip; recreate
                // then passes saved state to onCreate, so the back stack survives and showReader
                // is not called.
                saveReader();
                preferences.changeDayNightMode();
                recreate();
                break;
            case R.id.menu_book_item:
                saveReader();
                preferences.changeAppMode();
                // A manual mode switch drops any pending return, so a later Back with an empty
                // stack leaves the app instead of switching again.
                preferences.clearNeedToBackMode();
                showReader();
                break;
        }
    }

    /**
     * Shows the reader of the current mode, with the menu prepared for that mode.
     */
    private void showReader() {
        prepareMenu();
        // Empties the back stack first, so no later pop can bring back a screen of the other mode;
        // the immediate pop makes the replace act on the emptied stack.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment reader = preferences.isBook() ? new MainBookScreenFragment() : new MainScreenFragment();
        // Not added to the back stack, which is what makes the reader the root that a full pop
        // returns to.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, reader, READER_TAG)
                .commit();
        // Run now so getReader finds the new reader at once.
        getFragmentManager().executePendingTransactions();
    }

    private void showScreen(Fragment fragment) {
        // The screen being left may have had the keyboard open for a text field.
        ScreenUtil.hideKeyboard(this);
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
        // Run now so getBackStackEntryCount in onBackPressed already counts this screen.
        getFragmentManager().executePendingTransactions();
    }

    private MainScreenFragment getReader() {
        // Both readers are stored under this tag, so the cast needs MainBookScreenFragment to be a
        // MainScreenFragment.
        return (MainScreenFragment) getFragmentManager().findFragmentByTag(READER_TAG);
    }

    private void saveReader() {
        MainScreenFragment reader = getReader();
        // While a menu screen has replaced it the reader is not visible, and saveState is skipped.
        if (reader != null && reader.isVisible()) {
            reader.saveState();
        }
    }

    @Override
    public void onFragmentResultOk(FragmentCallBackModel fragmentCallBackModel) {
        ScreenUtil.hideKeyboard(this);
        // The reader is sent before the pop builds its view again, so it is built at the chosen
        // place (with the note to open) instead of the saved one.
        MainScreenFragment reader = getReader();
        if (reader != null) {
            reader.moveTo(fragmentCallBackModel);
        }
        // Pops every screen, which returns to the reader at the place just set.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onFragmentResultBack() {
        ScreenUtil.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then pops one screen, then returns to the earlier mode if
        // one is pending, and only then leaves.
        if (mDrawerLayout.isDrawerOpen(mMenuDrawer)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else if (preferences.isNeedToBackMode()) {
            // Back from a Bible passage opened from a book link returns to the same book page.
            preferences.setBackMode();
            showReader();
        } else {
            super.onBackPressed();
        }
    }

    @EventBusReceiver
    public void onEvent(OpenBookBibleEvent event) {
        // Rebuilds the reader for the mode now in preferences, dropping every screen on the back
        // stack.
        showReader();
    }

    @EventBusReceiver
    public void onEvent(ShowHideBannerEvent event) {
        // Hidden banners use GONE, so the layout takes back their space.
        mBannerArea.setVisibility(event.isShow() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
