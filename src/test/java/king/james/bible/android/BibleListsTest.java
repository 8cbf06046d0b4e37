/*
 * Drives MainActivity under Robolectric in BIBLE mode. Each test seeds highlights and bookmarks
 * straight into BibleDataBase, opens a side-menu page by clicking its button, and checks the rows,
 * filters, delete panels, search results and hints that page shows. Every step that posts work is
 * followed by idle() or a polling assertion, so loader results reach the main looper before any
 * view is read. Tapping a row is expected to close the page and leave the reader on the verse's
 * chapter and pager page. setUp builds a new activity for each test, and tearDown destroys it and
 * closes the shared database instance.
 */
package king.james.bible.android;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.service.BookService;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BIBLE mode's highlights and bookmarks lists and the Bible search, opened from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleListsTest {

    /**
     * All three are set in setUp for each test; db is the same instance the app reads, so rows
     * written through it appear in the lists.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BibleDataBase db;

    @Before
    public void setUp() {
        // Loaders and hint lookups run at once; their results come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This and the saved preferences below are set before the activity is built, so it is
        // created with them.
        BookService.setLoadDay(false);
        Preferences preferences = Preferences.getInstance();
        preferences.setAppMode(Preferences.AppMode.BIBLE);
        preferences.save();
        // setup() runs the activity through create, start and resume, so its views exist before
        // the first click.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets work posted during start-up finish before the tests touch the views.
        idle();
        db = BibleDataBase.getInstance();
    }

    @After
    public void tearDown() {
        // The activity is taken down before the database it reads is closed.
        controller.pause().stop().destroy();
        BibleDataBase.getInstance().close();
    }

    @Test
    public void highlightsListFiltersByColourAndTextAndOpensTheVerse() {
        // Arguments read as book id, chapter, verse positions and mark kind. Books 1, 19 and 43
        // are listed as Genesis, Psalms and John, and the filters below show kind 5 under the
        // underline button and kind 1 under blue.
        db.updateHighlight(1, 1, Collections.singletonList(3), 2);
        db.updateHighlight(19, 1, Collections.singletonList(2), 5);
        db.updateHighlight(43, 1, Collections.singletonList(1), 1);
        click(R.id.menu_highlights);
        ListView list = (ListView) activity.findViewById(R.id.lv_highlights_result);
        assertTitles(list, "Genesis 1:3", "Psalms 1:2", "John 1:1");

        click(R.id.highlights_radio_uline);
        assertTitles(list, "Psalms 1:2");
        // Choosing All again clears the colour filter, so only the typed word narrows the rows.
        click(R.id.highlights_radio_all);
        ((EditText) activity.findViewById(R.id.span_page_search_text)).setText("said");
        assertTitles(list, "Genesis 1:3");
        ((EditText) activity.findViewById(R.id.span_page_search_text)).setText("");
        // With the text cleared, only the blue filter applies.
        click(R.id.highlights_radio_blue);
        assertTitles(list, "John 1:1");

        // Opening John 1:1 is expected to show John 1 on pager page 5.
        tap(list, 0);
        assertReaderAt("John 1", 5);
    }

    @Test
    public void deleteRemovesTheMarkOfTheVerse() {
        // One call marks two verses of John 1, giving two rows.
        db.updateHighlight(43, 1, Arrays.asList(1, 2), 3);
        click(R.id.menu_highlights);
        ListView list = (ListView) activity.findViewById(R.id.lv_highlights_result);
        assertTitles(list, "John 1:1", "John 1:2");
        // A swipe shows the delete panel; cancel keeps the mark, delete clears it.
        swipe(list, 0);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookmark_item_del_layout).getVisibility());
        row.findViewById(R.id.span_item_cancel).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.bookmark_item_del_layout).getVisibility());
        swipe(list, 0);
        list.getChildAt(0).findViewById(R.id.span_item_delete).performClick();
        // Only the second row stays, and the cursor from getHighlightsCursor with these arguments
        // holds one row, so delete cleared one verse's mark.
        assertTitles(list, "John 1:2");
        Cursor highlights = db.getHighlightsCursor("", 0);
        assertEquals(1, highlights.getCount());
        highlights.close();

        // Back closes the highlights page before the bookmarks page is opened from the menu.
        activity.onBackPressed();
        idle();
        // The bookmark is written while the app runs, so the bookmarks page must read it when it
        // opens.
        bookmark(43, 1, 3, 1000L);
        click(R.id.menu_bookmarks);
        list = (ListView) activity.findViewById(R.id.lv_bookmarks_result);
        assertTitles(list, "John 1:3");
        // A long press shows the panel too.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.getChildAt(0).findViewById(R.id.span_item_delete).performClick();
        // No titles: the list is empty, and the no-entries view is shown in its place.
        assertTitles(list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_entries_bookmarks).getVisibility());
        Cursor bookmarks = db.getBookmarksCursor("");
        assertEquals(0, bookmarks.getCount());
        bookmarks.close();
    }

    @Test
    public void bookmarksListShowsNewestFirstFiltersByBookAndOpensTheVerse() {
        // Calendar months count from 0, so each month argument shows one higher in the formatted
        // times below.
        long older = new GregorianCalendar(2017, 6, 14, 2, 40).getTimeInMillis();
        long newer = new GregorianCalendar(2020, 8, 13, 12, 26).getTimeInMillis();
        bookmark(1, 2, 2, older);
        bookmark(43, 1, 3, newer);
        click(R.id.menu_bookmarks);
        ListView list = (ListView) activity.findViewById(R.id.lv_bookmarks_result);
        // Rows are ordered newest first by bookmark time, not by book, although the newer bookmark
        // was written second.
        assertTitles(list, "John 1:3", "Genesis 2:2");
        View row = list.getChildAt(0);
        // Times show as year-month-day and 24-hour hour:minute.
        assertEquals("2020-09-13 12:26", text(row, R.id.bookmark_item_time));
        assertEquals("All things were made by him; and without him was not any thing made that was made.",
                text(row, R.id.bookmark_item_text));
        assertEquals("2017-07-14 02:40", text(list.getChildAt(1), R.id.bookmark_item_time));

        ((EditText) activity.findViewById(R.id.span_page_search_text)).setText("gen");
        // The filter also matches the book name regardless of case, so "gen" keeps only the
        // Genesis row.
        assertTitles(list, "Genesis 2:2");
        ((EditText) activity.findViewById(R.id.span_page_search_text)).setText("");
        assertTitles(list, "John 1:3", "Genesis 2:2");

        tap(list, 1);
        assertReaderAt("Genesis 2", 1);
    }

    @Test
    public void searchFindsTheVersesHoldingEveryWordInBoldAndOpensOne() {
        click(R.id.menu_search);
        ListView list = (ListView) activity.findViewById(R.id.lv_search_result);
        // A word found nowhere leaves the list empty and shows the no-entries view.
        search("zebra");
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_entries_notes).getVisibility());

        search("Light darkness");
        // Bold parts are the place, then each matching word in the verse in order; this verse
        // holds light twice and darkness once.
        assertEquals(Arrays.asList("Genesis 1:4", "light", "light", "darkness"), bold(list, 0));
        // Three verses hold both words, so a row needs every word, not just one of them.
        assertEquals(3, list.getCount());
        // With results, the no-entries view becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_entries_notes).getVisibility());
        tap(list, 2);
        assertReaderAt("John 1", 5);
    }

    @Test
    public void aSavedSearchIsOfferedAsHintAndPickingItSearches() {
        // The book's own history is not offered in BIBLE mode.
        SearchBookHistoryService.getInstance().addSearch("dark ages");
        // This search is saved as history; the back button then closes the page.
        click(R.id.menu_search);
        search("darkness");
        activity.findViewById(R.id.search_page_back_btn).performClick();
        idle();

        click(R.id.menu_search);
        AutoCompleteTextView edit = (AutoCompleteTextView) activity.findViewById(R.id.search_page_search_text);
        edit.requestFocus();
        // Hints are offered from SEARCH_MIN_LEN_HINT (2) characters.
        edit.setText("d");
        idle();
        assertFalse(edit.isPopupShowing());
        edit.setText("dark");
        idle();
        assertTrue(edit.isPopupShowing());
        // Only the searched word is offered, although the book history's entry starts with the
        // same letters.
        assertEquals(1, edit.getAdapter().getCount());
        assertEquals("darkness", edit.getAdapter().getItem(0));

        // Picking the hint fills the box and runs the search without any editor action.
        edit.setListSelection(0);
        edit.performCompletion();
        idle();
        assertEquals("darkness", edit.getText().toString());
        // Darkness alone finds four verses.
        assertEquals(4, ((ListView) activity.findViewById(R.id.lv_search_result)).getCount());
    }

    @Test
    public void searchTextIsPreparedAsInTheBookSearch() {
        click(R.id.menu_search);
        ListView list = (ListView) activity.findViewById(R.id.lv_search_result);
        // A parenthesis is dropped, not read as a pattern, and two spaces between the words are one.
        search("(seventh  which");
        // With the parenthesis dropped, the words are seventh and which, and both Genesis verses
        // hold them.
        assertEquals(Arrays.asList("Genesis 2:2", "Genesis 2:3"), places(list));

        // A bracket in a word is plain text, as in the verse.
        db.getDb().execSQL("UPDATE texts SET text = ?, ntext = lower(?) WHERE chapter_id = 19 AND chapter_num = 3"
                + " AND position = 2", new Object[]{"Many [there be] which say", "Many [there be] which say"});
        search("[there");
        // Only the changed verse matches, so the bracket is searched as a literal character.
        assertEquals(Arrays.asList("Psalms 3:2"), places(list));
    }

    private void bookmark(int chapterId, int chapterNum, int position, long date) {
        // Only rows whose head column is 0 are marked, so a single verse row gets the bookmark and
        // its time.
        db.getDb().execSQL("UPDATE texts SET bookmark = 1, bookmark_date = ? WHERE chapter_id = ?"
                + " AND chapter_num = ? AND position = ? AND head = 0",
                new Object[]{date, chapterId, chapterNum, position});
    }

    private void search(String text) {
        AutoCompleteTextView edit = (AutoCompleteTextView) activity.findViewById(R.id.search_page_search_text);
        edit.setText(text);
        // Runs the search the way the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * The bold parts of a search row: the verse's place, then each word found.
     */
    private List<String> bold(ListView list, int position) {
        // Builds a new view from the adapter rather than using a visible child, so rows off screen
        // can be read too.
        View row = list.getAdapter().getView(position, null, list);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.search_item_text1)).getText();
        List<String> parts = new ArrayList<>();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                parts.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            }
        }
        return parts;
    }

    private List<String> places(ListView list) {
        List<String> places = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The first bold part of a row is the verse's place, as bold() describes.
            places.add(bold(list, i).get(0));
        }
        return places;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void tap(ListView list, int position) {
        // Goes through the list's item click listener with a newly built row view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    private void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // A point 5 pixels below the row's top keeps the touch inside that row.
        float y = row.getTop() + 5;
        // The sideways move of 190 pixels, from x 10 to x 200, exceeds SwipeDetector's 40-pixel
        // minimum. No up event is sent; the item click that follows is what opens the delete panel
        // in the test above.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The lists may load on threads of their own; the main looper runs until the rows are shown.
     */
    private void assertTitles(ListView list, String... titles) {
        // Polling gives up after 20 seconds and reports the rows it last saw.
        long end = System.currentTimeMillis() + 20000;
        while (!titles(list).equals(Arrays.asList(titles))) {
            assertTrue("rows " + titles(list), System.currentTimeMillis() < end);
            // Yielding lets a loader thread run, and idling for 50 ms delivers what it posted.
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read only once every row is laid out as a child. Until then "?" keeps the
        // comparison failing, so polling goes on.
        if (list.getAdapter() == null || list.getChildCount() != list.getCount()) {
            titles.add("?");
            return titles;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.bookmark_item_title));
        }
        return titles;
    }

    private void assertReaderAt(String title, int page) {
        // An empty back stack shows that the list page was closed.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(title, ((TextView) activity.findViewById(R.id.main_screen_title_text)).getText().toString());
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.main_screen_pager)).getCurrentItem());
    }

    private void idle() {
        // Advances the main looper's clock by one second and runs everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
