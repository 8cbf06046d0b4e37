/*
 * Exercises the book search screen under Robolectric. setUp opens MainActivity with the search
 * tasks run inline. openSearch() clicks the search menu and returns the query field, type() enters
 * text, presses the search key and returns the book-choice dialog it opens, and ok() confirms that
 * dialog so the search runs. rows() reads the result list as "book:count" strings. Tapping a row
 * opens a popup of hits, and a hit turns the pager to that page with the match highlighted.
 * Changing the exact-phrase, title or content option asks for the books again and searches anew.
 */
package king.james.bible.android;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.BookPageFragment;
import king.james.bible.android.fragment.MainBookScreenFragment;
import king.james.bible.android.service.BookService;
import king.james.bible.android.service.SearchBookHistoryService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {

    /**
     * Built in setUp; tearDown destroys it before closing the database.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The search tasks run at once on the calling thread and hand their results back through
        // the main looper, so idling the looper finishes a whole search.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BookService.setLoadDay(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        BibleDataBase.getInstance().close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The query field is looked up after the idle, once the click's work has run.
     */
    private AutoCompleteTextView openSearch() {
        activity.findViewById(R.id.menu_search).performClick();
        idle();
        return (AutoCompleteTextView) activity.findViewById(R.id.search_page_search_text);
    }

    /** Types the text and presses the search key; returns the book dialog if one opened. */
    private Dialog type(AutoCompleteTextView edit, String text) {
        // Records the latest dialog before typing. If it is still the latest afterwards, no new
        // dialog opened and null is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        edit.setText(text);
        // Idles between setText and the search key so the text change is handled first.
        idle();
        // Calls the field's editor action directly, as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.btnOk).performClick();
        // Idles so the search and its posted results finish before the caller reads the rows.
        idle();
    }

    private void searchAll(AutoCompleteTextView edit, String text) {
        // type() must have opened a dialog. OK confirms the default choice, which is every book:
        // one tap on select_books_all clears it, as shortInputAndBookChoice shows.
        ok(type(edit, text));
    }

    /** The result rows as "book:count". */
    private List<String> rows() {
        // Child 0 of the RecyclerView is the group holding the rows, which are read in display
        // order.
        ViewGroup rows = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.lv_search_result)).getChildAt(0);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Joins the book title and its hit count, for example "Morning and Evening:2".
            result.add(((TextView) row.findViewById(R.id.chapter_find_title_text)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.chapter_find_count_text)).getText());
        }
        return result;
    }

    private boolean noEntriesShown() {
        return activity.findViewById(R.id.no_entries_notes).getVisibility() == View.VISIBLE;
    }

    @Test
    public void wordFoundInTwoBooksListsThemAndOpensTheHitPageHighlighted() {
        AutoCompleteTextView edit = openSearch();
        // The field starts empty.
        assertEquals("", edit.getText().toString());
        searchAll(edit, "light");

        // "light" is in readings 3 and 6 (Morning and Evening) and 10 (The Seasons); Prayers has none.
        assertEquals("[Morning and Evening:2, The Seasons:1]", rows().toString());
        assertFalse(noEntriesShown());
        // The progress layout is gone once the search has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.rootProgressLayout).getVisibility());
        // The finished search is stored as the last one in the history service.
        assertEquals("light", SearchBookHistoryService.getInstance().getLastSearch());

        // The Seasons row opens the popup with its one hit, reading 10 ("Winter", in Chapter 2).
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_search_result)).getChildAt(0)).getChildAt(1).performClick();
        idle();
        // The hits popup is read from the application shadow's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("The Seasons", ((TextView) content.findViewById(R.id.title)).getText().toString());
        ListView hits = (ListView) content.findViewById(R.id.lv_search_result);
        assertEquals(1, hits.getAdapter().getCount());
        View hit = hits.getAdapter().getView(0, null, hits);
        assertEquals("Chapter 2", ((TextView) hit.findViewById(R.id.search_item_text1)).getText().toString());

        // Clicking the hit closes the popup and turns the pager.
        hits.performItemClick(hit, 0, hits.getAdapter().getItemId(0));
        idle();
        assertFalse(popup.isShowing());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_screen_pager);
        // Reading 10 is page index 9.
        assertEquals(9, pager.getCurrentItem());
        assertEquals("Winter", ((TextView) activity.findViewById(R.id.main_screen_title_text)).getText().toString());
        BookPageFragment page = ((MainBookScreenFragment.BookScreenSlidePagerAdapter) pager.getAdapter()).getCurrentFragment();
        // Row 1 is the paragraph, after the header row.
        TextView text = (TextView) ((ViewGroup) ((RecyclerView) page.getView().findViewById(R.id.book_page_recycler))
                .getChildAt(0)).getChildAt(1).findViewById(R.id.item_text);
        Spanned spanned = (Spanned) text.getText();
        BackgroundColorSpan[] marks = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // The search was "light" and the marked text is "Light", so matching ignores case here.
        assertEquals("Light", spanned.subSequence(spanned.getSpanStart(marks[0]), spanned.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void exactPhraseAndTitleOptionsRerunTheSearch() {
        AutoCompleteTextView edit = openSearch();
        // Words: every reading holding both "the" and "day".
        searchAll(edit, "the day");
        assertEquals("[Morning and Evening:5, The Seasons:1, Prayers:2]", rows().toString());

        // Ticking exact phrase asks for the books again and searches "the day" as one phrase.
        activity.findViewById(R.id.exactPhraseCheckBox).performClick();
        idle();
        ok(ShadowDialog.getLatestDialog());
        // As one phrase, fewer readings match: Morning and Evening drops from 5 to 2 and The
        // Seasons disappears.
        assertEquals("[Morning and Evening:2, Prayers:1]", rows().toString());

        // Titles: no reading title holds the phrase, so "no entries" shows.
        activity.findViewById(R.id.titleRadioButton).performClick();
        idle();
        ok(ShadowDialog.getLatestDialog());
        // An empty list prints as "[]".
        assertEquals("[]", rows().toString());
        assertTrue(noEntriesShown());

        // "morning" is in two titles (January 1 and 2, Morning); the content search also finds Prayers.
        searchAll(edit, "morning");
        assertEquals("[Morning and Evening:2]", rows().toString());
        // Switching to content searches the reading texts instead of titles, which adds the
        // Prayers hit.
        activity.findViewById(R.id.contentRadioButton).performClick();
        idle();
        ok(ShadowDialog.getLatestDialog());
        assertEquals("[Morning and Evening:2, Prayers:1]", rows().toString());
    }

    @Test
    public void titleHitWithMarkupCharactersInItsTitleIsHighlightedInTheHeader() {
        // Stores HTML entities in the title of comment 4, page 3, before titles are searched.
        BibleDataBase.getInstance().getDb().execSQL("UPDATE comments SET title = ? WHERE _id = 4",
                new Object[]{"January 2, Morning &lt;dawn&gt;"});
        AutoCompleteTextView edit = openSearch();
        searchAll(edit, "morning");
        activity.findViewById(R.id.titleRadioButton).performClick();
        idle();
        ok(ShadowDialog.getLatestDialog());
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_search_result)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        ListView hits = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_search_result);
        // The second hit opens the reading of comment 4.
        hits.performItemClick(hits.getAdapter().getView(1, null, hits), 1, hits.getAdapter().getItemId(1));
        idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_screen_pager);
        assertEquals(3, pager.getCurrentItem());
        BookPageFragment page = ((MainBookScreenFragment.BookScreenSlidePagerAdapter) pager.getAdapter()).getCurrentFragment();
        Spanned header = (Spanned) ((TextView) page.getView().findViewById(R.id.headerTextView)).getText();
        // The header shows the entities decoded as "<" and ">".
        assertEquals("January 2, Morning <dawn>", header.toString());
        BackgroundColorSpan[] marks = header.getSpans(0, header.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // The highlight covers exactly "Morning" in the decoded text. "January 2, " is 11
        // characters, so the span runs from 11 to 18.
        assertEquals("Morning", header.subSequence(header.getSpanStart(marks[0]), header.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void earlierSearchIsOfferedAsHintAndPickingItSearches() {
        AutoCompleteTextView edit = openSearch();
        searchAll(edit, "light");
        // Both words are now in the search history.
        searchAll(edit, "morning");

        edit.setText("lig");
        idle();
        // "lig" matches only "light", so the suggestion list has one entry.
        assertTrue(edit.isPopupShowing());
        assertEquals(1, edit.getAdapter().getCount());
        assertEquals("light", edit.getAdapter().getItem(0));

        edit.setListSelection(0);
        // performCompletion puts the chosen entry into the field and closes the list. The choice
        // starts a search, which opens the book dialog confirmed below.
        edit.performCompletion();
        idle();
        assertEquals("light", edit.getText().toString());
        assertFalse(edit.isPopupShowing());
        ok(ShadowDialog.getLatestDialog());
        // The rows are the same as for the first "light" search.
        assertEquals("[Morning and Evening:2, The Seasons:1]", rows().toString());
    }

    @Test
    public void shortInputAndBookChoice() {
        AutoCompleteTextView edit = openSearch();
        // One character left once the parentheses are stripped does nothing.
        assertNull(type(edit, "(l)"));
        assertEquals("", SearchBookHistoryService.getInstance().getLastSearch());

        // Cancel and an empty choice show no entries.
        type(edit, "light").findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals("[]", rows().toString());
        assertTrue(noEntriesShown());
        Dialog dialog = type(edit, "light");
        // One tap on select_books_all clears the default choice of every book, so OK searches
        // none.
        dialog.findViewById(R.id.select_books_all).performClick();
        ok(dialog);
        assertEquals("[]", rows().toString());
        assertTrue(noEntriesShown());

        // Only the chosen book is searched.
        dialog = type(edit, "light");
        dialog.findViewById(R.id.select_books_all).performClick();
        ListView books = (ListView) dialog.findViewById(R.id.select_books_list);
        // After clearing, the book at index 1, The Seasons, is ticked on its own.
        books.performItemClick(books.getAdapter().getView(1, null, books), 1, books.getAdapter().getItemId(1));
        ok(dialog);
        // Only that book's one hit is listed.
        assertEquals("[The Seasons:1]", rows().toString());
        assertFalse(noEntriesShown());
    }
}
