/*
 * Exercises page reading under Robolectric: swiping the ViewPager, the title that follows it,
 * keeping the page and scroll place across rotation and restart, splitting a long reading into
 * paragraphs, the header's page bookmark, and the dialog opened from a Bible link. start(),
 * restart() and rotate() manage the single controller field, and each step is followed by a
 * two-second looper idle so posted work completes. The view helpers reach the current page through
 * the pager adapter's current fragment, then its RecyclerView and the group holding its rows, with
 * the header first and paragraphs after. Page and comment row ids run one apart here: page 3 is
 * comment 4.
 */
package king.james.bible.android;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.BookDialog;
import king.james.bible.android.fragment.BookPageFragment;
import king.james.bible.android.fragment.MainBookScreenFragment;
import king.james.bible.android.service.BookService;
import king.james.bible.android.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading the book page by page and a Bible link in a page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

    /**
     * Set by start(); restart() and tearDown destroy the current one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Open at the saved page, not at today's reading.
        BookService.setLoadDay(false);
    }

    @After
    public void tearDown() {
        // The activity leaves EventBus, so it gets no events of the next tests.
        controller.pause().stop().destroy();
        BibleDataBase.getInstance().close();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * The old activity is destroyed before the new one is built, so the two never overlap.
     */
    private MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    private void rotate() {
        // Flips between portrait and landscape, where "+" adds the qualifier to the current ones.
        // Calling it twice returns to the starting orientation.
        boolean land = RuntimeEnvironment.getQualifiers().contains("land");
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        // Applies the new qualifiers to the running activity as a configuration change.
        controller.configurationChange();
        idle();
    }

    private static void idle() {
        // Two simulated seconds of main-looper time, so delayed posts within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.main_screen_pager);
    }

    private static void swipeTo(Activity activity, int page) {
        pager(activity).setCurrentItem(page);
        idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.main_screen_title_text)).getText().toString();
    }

    /** The view of the page the pager shows. */
    private static View page(Activity activity) {
        // Assumes the pager's adapter is a BookScreenSlidePagerAdapter; the cast fails otherwise.
        BookPageFragment page = ((MainBookScreenFragment.BookScreenSlidePagerAdapter) pager(activity).getAdapter())
                .getCurrentFragment();
        return page.getView();
    }

    private static RecyclerView recycler(Activity activity) {
        return (RecyclerView) page(activity).findViewById(R.id.book_page_recycler);
    }

    /** The rows of the page, in the one column that the list scrolls. */
    private static ViewGroup rows(Activity activity) {
        return (ViewGroup) recycler(activity).getChildAt(0);
    }

    /** How far the top of the page is into paragraph row 1, in heights of that row. */
    private static float place(Activity activity) {
        // Example: scrollY 1300, row top 300 and row height 4000 give (1300 − 300) / 4000 = 0.25.
        // It is a fraction of the row rather than pixels, so it can be compared after a rotation
        // rewraps the text.
        RecyclerView recycler = recycler(activity);
        View row = rows(activity).getChildAt(1);
        return (float) (recycler.getScrollY() - row.getTop()) / row.getHeight();
    }

    @Test
    public void swipingTurnsPagesAndTheTitleFollows() {
        MainActivity activity = start();
        // Twelve pages, numbered 0 to 11.
        assertEquals(12, pager(activity).getAdapter().getCount());
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals("About These Readings", title(activity));

        swipeTo(activity, 1);
        assertEquals("January 1, Morning", title(activity));
        // The page's own header repeats the title bar's text.
        assertEquals("January 1, Morning",
                ((TextView) page(activity).findViewById(R.id.headerTextView)).getText().toString());
        swipeTo(activity, 11);
        assertEquals("A Prayer at Rest", title(activity));
    }

    @Test
    public void pageAndPlaceAreRestoredAfterARestart() {
        MainActivity activity = start();
        // The long reading (page 5) is split in two paragraphs (rows 1 and 2, after the header);
        // the page is scrolled into the middle of the first.
        swipeTo(activity, 5);
        assertEquals(3, rows(activity).getChildCount());
        // Scrolls 1000 pixels below the first paragraph's top.
        recycler(activity).scrollTo(0, rows(activity).getChildAt(1).getTop() + 1000);
        idle();
        float place = place(activity);
        // Checks that the scroll really landed inside the paragraph, not at its top.
        assertTrue(place > 0.2f);

        // A rotation keeps the page and the place.
        rotate();
        assertEquals(5, pager(activity).getCurrentItem());
        assertEquals("A Long Reading for Quiet Days", title(activity));
        assertEquals(place, place(activity), 0.05f);
        // Returns to the first orientation before the restart.
        rotate();

        activity = restart();
        assertEquals(5, pager(activity).getCurrentItem());
        assertEquals("A Long Reading for Quiet Days", title(activity));
        // Back at the line that was at the top.
        assertEquals(place, place(activity), 0.05f);

        // A saved page past the end opens the last one.
        controller.pause().stop().destroy();
        Preferences.getInstance().setCurrentBookPage(40);
        Preferences.getInstance().save();
        // Uses start() rather than restart() because this controller is already destroyed.
        activity = start();
        // Page 40 is past the 12 pages, so the pager lands on the last index, 11.
        assertEquals(11, pager(activity).getCurrentItem());
        assertEquals("A Prayer at Rest", title(activity));
    }

    @Test
    public void aLongReadingKeepsItsTextBeforeTheFirstDividerAndItsLastCharacter() {
        MainActivity activity = start();
        // Prepends and appends text to comment row 6, which is page 5's reading. This happens
        // before swiping to it, so the page is built from the changed row.
        BibleDataBase.getInstance().getDb().execSQL("UPDATE comments SET text = ? || text || ? WHERE _id = 6",
                new Object[]{"Before the first part.", "Amen."});
        swipeTo(activity, 5);
        ViewGroup rows = rows(activity);
        // The text before the first divider becomes part of the first paragraph row.
        assertTrue(text(rows.getChildAt(1)).startsWith("Before the first part."));
        // The reading's last character, the "." of "Amen.", is kept in the last row.
        assertTrue(text(rows.getChildAt(rows.getChildCount() - 1)).endsWith("Amen."));
    }

    private static String text(View row) {
        // trim() drops surrounding whitespace so the prefix and suffix checks see the text itself.
        return ((TextView) row.findViewById(R.id.item_text)).getText().toString().trim();
    }

    @Test
    public void headerButtonTogglesAPageBookmarkThatPersists() {
        MainActivity activity = start();
        swipeTo(activity, 3);
        BibleDataBase db = BibleDataBase.getInstance();
        long commentId = 4;
        // -1 from getBookSpanRoot means comment 4 has no page bookmark.
        assertEquals(-1, db.getBookSpanRoot(commentId));

        page(activity).findViewById(R.id.btnBookmark).performClick();
        // One tap writes the bookmark at once, before any restart.
        assertNotEquals(-1, db.getBookSpanRoot(commentId));

        activity = restart();
        assertEquals(3, pager(activity).getCurrentItem());
        ImageView button = (ImageView) page(activity).findViewById(R.id.btnBookmark);
        // After the restart the button is drawn from bookmarks_root_on, read back from the stored
        // row.
        assertEquals(R.drawable.bookmarks_root_on, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        // A second tap deletes the row and switches the icon to bookmarks_root_off.
        assertEquals(-1, db.getBookSpanRoot(commentId));
        assertEquals(R.drawable.bookmarks_root_off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bibleLinkOpensThePassageAndReadMovesToItAndBack() {
        MainActivity activity = start();
        swipeTo(activity, 2);
        assertEquals("January 1, Evening", title(activity));

        // A tap on the link: the cursor lands inside it (the page's one paragraph is row 1).
        TextView text = (TextView) rows(activity).getChildAt(1).findViewById(R.id.item_text);
        int offset = text.getText().toString().indexOf("John 1:1-3");
        assertTrue(offset >= 0);
        // A cursor two characters into the link is enough: setting the selection opens BookDialog
        // once the looper runs.
        Selection.setSelection((Spannable) text.getText(), offset + 2);
        idle();

        BookDialog dialog = (BookDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("John 1:1-3", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.dialogList);
        // One list entry per verse of 1-3.
        assertEquals(3, list.getAdapter().getCount());
        // getView with no convertView builds each row fresh, so the text can be read without
        // laying out the list.
        String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_text2)).getText().toString();
        String last = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_text2)).getText().toString();
        assertTrue(first, first.contains("In the beginning was the Word"));
        assertTrue(last, last.contains("All things were made by him"));

        // A rotation builds the dialog again in the new window.
        rotate();
        // The rotation dismisses the old dialog and shows a new one with the same passage, while
        // the pager stays on page 2.
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        dialog = (BookDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("John 1:1-3", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(2, pager(activity).getCurrentItem());

        dialog.findViewById(R.id.btnRead).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Read switches Preferences to Bible mode, and the title shows the chapter.
        assertTrue(Preferences.getInstance().isBible());
        assertEquals("John 1", title(activity));

        activity.onBackPressed();
        idle();
        // Back returns to book mode on the same page and clears the need-to-back flag.
        assertTrue(Preferences.getInstance().isBook());
        assertFalse(Preferences.getInstance().isNeedToBackMode());
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals("January 1, Evening", title(activity));

        // Closed by the back key, the dialog is not built again by a rotation.
        text = (TextView) rows(activity).getChildAt(1).findViewById(R.id.item_text);
        Selection.setSelection((Spannable) text.getText(), offset + 2);
        idle();
        dialog = (BookDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        rotate();
        // No new dialog was shown, so the latest is still the one closed by back.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
