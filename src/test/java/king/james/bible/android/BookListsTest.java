/*
 * Robolectric tests of the reader's book mode, the mode the activity opens in. They cover the
 * contents grid's three levels and the bookmarks, notes and highlights lists opened from the side
 * menu. Most tests write marks straight into BibleDataBase through mark(), and then open a list.
 * The lists load on their own threads, so waitForTexts polls the main looper until the rows match
 * the expected texts, order included. Rows come newest date first: marks dated 1, 2 and 3 show as
 * 3, 2, 1. Each test builds its own activity, and tearDown destroys it and closes the database
 * instance.
 */
package king.james.bible.android;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.AddANoteBookDialog;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.service.BookService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book's contents (books, chapters, readings) and its bookmarks, notes and highlights lists,
 * opened from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

    // Plain text of reading #2 "January 1, Morning" (page 1) and #3 "January 1, Evening" (page 2).
    private static final String MORNING = "A new year begins with an empty page.";
    /**
     * mark() finds its words in these texts with indexOf, so every word run the tests mark must
     * occur in them.
     */
    private static final String EVENING = "The first day is over. Think of one kindness you received";

    private ActivityController<MainActivity> controller;
    /**
     * Taken once after setup; every helper looks views up through this instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Set before the activity is built, so that creating it already sees the flag.
        BookService.setLoadDay(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Closes the shared database instance only after the activity that used it is destroyed.
        BibleDataBase.getInstance().close();
    }

    @Test
    public void contentsBookThenChapterThenReadingOpensItsPage() {
        click(R.id.menu_contents);
        // The top level of the contents grid lists the books.
        assertEquals(Arrays.asList("Morning and Evening", "The Seasons", "Prayers"), gridTexts());
        clickGrid(0);
        assertEquals("Morning and Evening", text(R.id.contents_title));
        assertEquals(Arrays.asList("Introduction", "Chapter 1", "Chapter 2"), gridTexts());
        // Position 1 is "Chapter 1", whose readings make the third level.
        clickGrid(1);
        assertEquals("Chapter 1", text(R.id.contents_title));
        assertEquals(Arrays.asList("January 1, Morning", "January 1, Evening", "January 2, Morning",
                "January 2, Evening"), gridTexts());
        clickGrid(2);
        // The third reading, "January 2, Morning", opens pager item 3 with the contents levels
        // popped.
        assertReaderAt(3, "January 2, Morning");
    }

    @Test
    public void contentsOneReadingChapterOpensAtOnceAndBackStepsBackOneLevel() {
        click(R.id.menu_contents);
        // "The Seasons" has two chapters, and its second holds a single reading, so tapping it
        // skips the reading level and opens "Winter" at pager item 9.
        clickGrid(1);
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2"), gridTexts());
        clickGrid(1);
        assertReaderAt(9, "Winter");

        click(R.id.menu_contents);
        clickGrid(0);
        clickGrid(1);
        // Back from the reading level returns to the chapter list of the same book, not to the top
        // level.
        back();
        assertEquals(Arrays.asList("Introduction", "Chapter 1", "Chapter 2"), gridTexts());
        // The toolbar's back button does the same.
        clickGrid(1);
        // The toolbar's back button sits inside the book action bar view, so it is looked up
        // there.
        activity.findViewById(R.id.actionbarContentBook).findViewById(R.id.contents_page_back_btn).performClick();
        idle();
        assertEquals(Arrays.asList("Introduction", "Chapter 1", "Chapter 2"), gridTexts());
    }

    @Test
    public void contentsThirdLevelIsRebuiltAfterRotationAndBackStillStepsBack() {
        click(R.id.menu_contents);
        clickGrid(1);
        clickGrid(0);
        // A copy of the current configuration with only the orientation changed is pushed through
        // the controller, as a rotation would be.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        idle();
        assertEquals("Chapter 1", text(R.id.contents_title));
        // After the rotation the third level is shown again with the seasons of "The Seasons"
        // chapter 1.
        assertEquals(Arrays.asList("Spring", "Summer", "Autumn"), gridTexts());
        // Back still returns to the chapter level, so the rebuilt level kept its place in the
        // stack.
        back();
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2"), gridTexts());
        clickGrid(0);
        clickGrid(1);
        assertReaderAt(7, "Summer");
    }

    @Test
    public void eachListShowsWhatWasMarked() {
        // GregorianCalendar counts months from 0, so 0 is January; the row's time text is
        // formatted from this millisecond value.
        mark(3, BookSpanType.Bookmark, EVENING, "one kindness", null,
                new GregorianCalendar(2024, 0, 5, 7, 30).getTimeInMillis());
        // The dates 2 and 3 are plain millisecond values; only their order matters.
        mark(2, BookSpanType.Note, MORNING, "new year", "Call my mother", 2);
        mark(2, BookSpanType.BackgroundGreen, MORNING, "empty page", null, 3);

        ListView bookmarks = openList(R.id.menu_bookmarks, "one kindness");
        assertRow(bookmarks, 0, "January 1, Evening", "one kindness");
        assertEquals("2024-01-05 07:30",
                ((TextView) bookmarks.getChildAt(0).findViewById(R.id.bookmark_item_time)).getText().toString());
        back();
        // A note's row shows the note text, not the words it was made on.
        assertRow(openList(R.id.menu_notes, "Call my mother"), 0, "January 1, Morning", "Call my mother");
        back();
        assertRow(openList(R.id.menu_highlights, "empty page"), 0, "January 1, Morning", "empty page");
        back();

        // With nothing marked, the list shows its "no entries" view.
        List<Long> ids = new ArrayList<>();
        // Deletes every stored span by id, so all three lists are empty.
        for (BookSpan span : BibleDataBase.getInstance().getAllSpan()) {
            ids.add(span.getId());
        }
        BibleDataBase.getInstance().deleteBookSpanByIds(ids);
        openList(R.id.menu_notes);
        // The notes list shows its empty view instead of rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_entries_notes).getVisibility());

        // Each list's spinner is dismissed, also one replaced by the next list's before it loaded.
        back();
        // Clicked without idling, so the bookmarks list is replaced by the highlights list before
        // it has loaded.
        activity.findViewById(R.id.menu_bookmarks).performClick();
        openList(R.id.menu_highlights);
        // Every dialog shown so far, including the spinner of the list that never finished, must
        // have been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(shadowOf(dialog).hasBeenDismissed());
        }
    }

    @Test
    public void searchFiltersByTitleAndBoldsTheMatch() {
        mark(2, BookSpanType.Bookmark, MORNING, "new year", null, 1);
        mark(3, BookSpanType.Bookmark, EVENING, "one kindness", null, 2);
        ListView view = openList(R.id.menu_bookmarks, "one kindness", "new year");

        // The search button shows the search field.
        click(R.id.span_page_search_btn);
        ((TextView) activity.findViewById(R.id.span_page_search_text)).setText("eveN");
        waitForTexts(view, "one kindness");
        assertRow(view, 0, "January 1, Evening", "one kindness");
        Spanned title = (Spanned) ((TextView) view.getChildAt(0).findViewById(R.id.bookmark_item_title)).getText();
        StyleSpan[] bold = title.getSpans(0, title.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals("Even", title.subSequence(title.getSpanStart(bold[0]), title.getSpanEnd(bold[0])).toString());

        // Every match is bold, however close together: "n" is three times in "January 1, Evening".
        ((TextView) activity.findViewById(R.id.span_page_search_text)).setText("n");
        // Both rows match "n": "January 1, Morning" has it too.
        waitForTexts(view, "one kindness", "new year");
        title = (Spanned) ((TextView) view.getChildAt(0).findViewById(R.id.bookmark_item_title)).getText();
        assertEquals(3, title.getSpans(0, title.length(), StyleSpan.class).length);

        ((TextView) activity.findViewById(R.id.span_page_search_text)).setText("");
        waitForTexts(view, "one kindness", "new year");
    }

    @Test
    public void highlightsFilterByColourAndUnderline() {
        mark(2, BookSpanType.BackgroundBlue, MORNING, "new year", null, 1);
        mark(2, BookSpanType.BackgroundYellow, MORNING, "empty page", null, 2);
        mark(3, BookSpanType.Underline, EVENING, "kindness", null, 3);
        ListView view = openList(R.id.menu_highlights, "kindness", "empty page", "new year");

        // Each radio filters the list down to one kind of mark; underline is a kind of its own
        // beside the colours.
        click(R.id.highlights_radio_yellow);
        waitForTexts(view, "empty page");
        click(R.id.highlights_radio_uline);
        waitForTexts(view, "kindness");
        assertRow(view, 0, "January 1, Evening", "kindness");
        Spanned text = (Spanned) ((TextView) view.getChildAt(0).findViewById(R.id.bookmark_item_text)).getText();
        // The row's text carries the underline as a span.
        assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        click(R.id.highlights_radio_all);
        waitForTexts(view, "kindness", "empty page", "new year");
    }

    @Test
    public void deletePanelDeletesFromDatabaseAndListOrCancels() {
        mark(2, BookSpanType.Note, MORNING, "new year", "First note", 1);
        mark(3, BookSpanType.Note, EVENING, "kindness", "Second note", 2);
        ListView view = openList(R.id.menu_notes, "Second note", "First note");

        // A long press shows the panel with the list's delete text; Cancel hides it.
        View row = view.getChildAt(0);
        // Calls the long-click listener directly rather than through touch events.
        view.getOnItemLongClickListener().onItemLongClick(view, row, 0, view.getItemIdAtPosition(0));
        View panel = row.findViewById(R.id.bookmark_item_del_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.delete_note),
                ((TextView) row.findViewById(R.id.span_item_del_text)).getText().toString());
        // The Cancel click acts at once, so the panel is checked without idling.
        row.findViewById(R.id.span_item_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Under a search, a sideways swipe ends as a row click that shows the panel too; Delete
        // removes the note, from the search's rows as well.
        click(R.id.span_page_search_btn);
        ((TextView) activity.findViewById(R.id.span_page_search_text)).setText("Even");
        waitForTexts(view, "Second note");
        row = view.getChildAt(0);
        panel = row.findViewById(R.id.bookmark_item_del_layout);
        // A press at x 10 moved to x 200 on the same row is a sideways swipe; the item click that
        // follows is how such a swipe ends.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, row.getTop() + 5, 0));
        view.performItemClick(row, 0, view.getItemIdAtPosition(0));
        assertEquals(View.VISIBLE, panel.getVisibility());
        row.findViewById(R.id.span_item_delete).performClick();
        // With no texts given, this waits until the list has no rows: the deleted note has left
        // the search result as well.
        waitForTexts(view);
        List<BookSpan> notes = BibleDataBase.getInstance().getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("First note", notes.get(0).getText());
    }

    @Test
    public void tappingANoteRowOpensItsPageAndTheNoteABookmarkRowOnlyThePage() {
        // A bookmark in the same paragraph before the note shifts the note's shown place.
        mark(3, BookSpanType.Bookmark, EVENING, "first day", null, 0);
        mark(3, BookSpanType.Note, EVENING, "kindness", "Check the lamp oil", 1);
        ListView view = openList(R.id.menu_notes, "Check the lamp oil");
        // Tapping the note row opens its reading at pager item 2 and then the note dialog.
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        idle();
        assertReaderAt(2, "January 1, Evening");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddANoteBookDialog);
        assertTrue(dialog.isShowing());
        TextView edit = (TextView) dialog.findViewById(R.id.add_a_note_edit);
        assertEquals("Check the lamp oil", edit.getText().toString());
        // Done changes that note in place.
        edit.setText("Check the wick");
        dialog.findViewById(R.id.add_note_done_btn).performClick();
        idle();
        List<BookSpan> notes = BibleDataBase.getInstance().getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("Check the wick", notes.get(0).getText());
        // After editing, the note still covers "kindness" at its offsets in the plain text; the
        // end is the start plus 8, the word's length.
        assertEquals(EVENING.indexOf("kindness"), notes.get(0).getStartPosition());
        assertEquals(EVENING.indexOf("kindness") + 8, notes.get(0).getEndPosition());

        mark(2, BookSpanType.Bookmark, MORNING, "new year", null, 2);
        // The new bookmark, dated 2, is listed above the one dated 0.
        view = openList(R.id.menu_bookmarks, "new year", "first day");
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        idle();
        assertReaderAt(1, "January 1, Morning");
        // A bookmark row opens only the page; the latest dialog is not a note dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddANoteBookDialog);
    }

    /**
     * Writes a mark on paragraph 0 of a reading over the words given, as the page does.
     */
    private void mark(long commentId, BookSpanType type, String plain, String words, String note, long date) {
        // Builds the span as the page would store it, with the chapter id read from the reading's
        // own record.
        BookSpan span = new BookSpan();
        span.setCommentId(commentId);
        span.setChapterId(BibleDataBase.getInstance().readCommentById(commentId).getChapterId());
        span.setDate(date);
        // Offsets are character positions in the plain text: "new year" in MORNING starts at 2 and
        // ends at 10.
        span.setStartPosition(plain.indexOf(words));
        span.setEndPosition(plain.indexOf(words) + words.length());
        // Null for every kind of mark except notes.
        span.setText(note);
        span.setBookSpanType(type);
        BibleDataBase.getInstance().createBookSpan(span);
    }

    private ListView openList(int menuId, String... texts) {
        click(menuId);
        // Maps the menu item to its list view; any id other than bookmarks or notes picks the
        // highlights list.
        ListView view = (ListView) activity.findViewById(menuId == R.id.menu_bookmarks ? R.id.lv_bookmarks_result
                : menuId == R.id.menu_notes ? R.id.lv_notes_result : R.id.lv_highlights_result);
        waitForTexts(view, texts);
        return view;
    }

    /**
     * The lists load on threads of their own: the main looper runs until the rows show these
     * texts, in this order.
     */
    private void waitForTexts(ListView view, String... texts) {
        // The loading threads run in real time, not on the looper's clock, so the deadline is
        // measured in wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < view.getChildCount(); i++) {
                // Collects each shown row's text in order, so the comparison also checks the sort.
                shown.add(((TextView) view.getChildAt(i).findViewById(R.id.bookmark_item_text)).getText().toString());
            }
            // A null adapter means the list has not loaded, so an empty expectation is not met
            // just by having no rows yet.
            if (view.getAdapter() != null && shown.equals(Arrays.asList(texts))) {
                break;
            }
            // Once past the deadline, fails with the rows last seen.
            assertTrue("rows " + shown, System.currentTimeMillis() < end);
            Thread.yield();
            // Yields to the loading thread and then runs the results it posted to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A final idle runs what the list's arrival posted, such as dismissing the spinner.
        idle();
    }

    private void assertRow(ListView view, int position, String title, String text) {
        View row = view.getChildAt(position);
        // The title is trimmed because it is compared without any surrounding spaces.
        assertEquals(title, ((TextView) row.findViewById(R.id.bookmark_item_title)).getText().toString().trim());
        assertEquals(text, ((TextView) row.findViewById(R.id.bookmark_item_text)).getText().toString());
    }

    private void assertReaderAt(int page, String title) {
        // An empty back stack shows that the contents or list page was left for the reader.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(title, text(R.id.main_screen_title_text));
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.main_screen_pager)).getCurrentItem());
    }

    private List<String> gridTexts() {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.contents_grid);
        List<String> texts = new ArrayList<>();
        // Only grid cells laid out on screen are read.
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.content_item_text)).getText().toString());
        }
        return texts;
    }

    private void clickGrid(int position) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.contents_grid);
        // Passes the cell view, its position and the adapter's id, as a real tap would.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void back() {
        // Calls the activity's back handling directly, which pops one level at a time.
        activity.onBackPressed();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
