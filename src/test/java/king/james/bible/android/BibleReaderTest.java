/*
 * Drives MainActivity with Robolectric after switching the reader to the Bible text, then checks
 * what the user would see and what is stored. Each test starts on Genesis 1. It taps verse rows to
 * build a selection, opens that selection's action dialog from the row showing its menu button,
 * and picks an action. It then checks the rows, the note store in BibleDataBase, started intents,
 * the clipboard or the contents grid. Every helper that acts ends with idle(), so posted
 * main-looper work has run before the next lookup or assertion. Row lookups always go through the
 * pager's current page.
 */
package king.james.bible.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.MainScreenFragment;
import king.james.bible.android.service.BookService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The marker bands are read from the canvas's drawing history.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class BibleReaderTest {

    /**
     * Verse 1's text as the row shows it after its "1 " number prefix; the share test also expects
     * it after "[1]".
     */
    private static final String GEN_1_1 = "In the beginning God created the heaven and the earth.";

    /**
     * recreate() swaps the activity instance this controller holds, so helpers call activity()
     * each time instead of caching it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Set before the activity is built, so that creating it already sees the flag.
        BookService.setLoadDay(false);
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the work posted during startup finish before the menu click looks up its view.
        idle();
        // The reader opens in BOOK mode; the menu switches it to the Bible.
        click(R.id.menu_book_item);
    }

    @After
    public void tearDown() {
        // The activity leaves EventBus, so it gets no events of the next tests.
        controller.pause().stop().destroy();
        // Closes the shared database instance only after the activity that used it is destroyed.
        BibleDataBase.getInstance().close();
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due within it,
        // delayed ones included; anything posted further ahead stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Activity activity() {
        // Returns the current instance, which is a new object after controller.recreate().
        return controller.get();
    }

    private void click(int id) {
        // performClick runs the listener at once; the idle that follows runs whatever the listener
        // posted.
        activity().findViewById(id).performClick();
        idle();
    }

    private String title() {
        return ((TextView) activity().findViewById(R.id.main_screen_title_text)).getText().toString();
    }

    private ViewPager pager() {
        return (ViewPager) activity().findViewById(R.id.main_screen_pager);
    }

    /**
     * The verse list of the page shown.
     */
    private ListView list() {
        // The adapter holds the page fragments, so asking it for the current item's page reaches
        // the list actually on screen rather than a neighbouring page the pager keeps alive.
        MainScreenFragment.ScreenSlidePagerAdapter adapter = (MainScreenFragment.ScreenSlidePagerAdapter) pager().getAdapter();
        return (ListView) adapter.getPage(pager().getCurrentItem()).getView().findViewById(R.id.chapter_page_list);
    }

    /**
     * The row view at this index of the list, scrolled into view first if it is not shown.
     */
    private View row(int index) {
        ListView list = list();
        // Row views exist only for visible positions; setSelection scrolls the wanted one into the
        // window and the idle lets layout place it.
        if (index < list.getFirstVisiblePosition() || index > list.getLastVisiblePosition()) {
            list.setSelection(index);
            idle();
        }
        // Child indexes count from the first visible row: with rows 3 to 8 shown, index 5 is child
        // 2.
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    private TextView rowText(int index) {
        // This text view holds the verse number prefix and the verse text, or the heading on row
        // 0.
        return (TextView) row(index).findViewById(R.id.item_text2);
    }

    private void tapRows(int... indexes) {
        // Taps run in the order given, and tapping an index again takes that verse out of the
        // selection.
        for (int index : indexes) {
            ListView list = list();
            // Passes the row view, its position and the adapter's id, as a real tap on the list
            // would.
            list.performItemClick(row(index), index, list.getItemIdAtPosition(index));
            idle();
        }
    }

    /**
     * Opens the action menu of the selection from the row showing its button, and picks an action.
     */
    private void chooseAction(int menuRow, int action) {
        // Only one row of the selection shows the menu button; asserting it is visible first makes
        // a wrong selection fail here rather than at a later lookup.
        View menu = row(menuRow).findViewById(R.id.text_item_menu_button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        idle();
        // The dialog the button just opened is the latest one; the action is a view id inside it.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
    }

    private static void tapGrid(AdapterView<?> grid, String item) {
        // Only rows laid out on screen are searched, and the item text must match exactly.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (item.equals(((TextView) child.findViewById(R.id.content_item_text)).getText().toString())) {
                // The child index is turned back into an adapter position by adding the first
                // visible position; the id passed is 0.
                grid.performItemClick(child, grid.getFirstVisiblePosition() + i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not shown");
    }

    @Test
    public void aChapterPageShowsItsVerses() {
        // Six rows: the book heading on row 0, then the verses of the chapter.
        assertEquals("Genesis 1", title());
        assertEquals(6, list().getCount());
        assertEquals("The First Book of Moses, called Genesis", rowText(0).getText().toString());
        assertEquals("1 " + GEN_1_1, rowText(1).getText().toString());
        // Only a prefix is compared, so the long verse text need not be spelled out.
        assertEquals("2 And the earth", rowText(2).getText().toString().substring(0, 15));

        // Pager item 1 is the next chapter; its row 0 is already verse 1, with no heading row.
        pager().setCurrentItem(1);
        idle();
        assertEquals("Genesis 2", title());
        assertEquals("1 Thus the heavens", rowText(0).getText().toString().substring(0, 18));
    }

    @Test
    public void highlightAndNoteOnAVerseAreSavedAndShownAfterARebuild() {
        BibleDataBase db = BibleDataBase.getInstance();
        // Verses 2 and 4 are selected, and the menu shows on row 4, the last one tapped.
        tapRows(2, 4);
        chooseAction(4, R.id.action_yellow);
        tapRows(3);
        chooseAction(3, R.id.action_underline);
        tapRows(3);
        chooseAction(3, R.id.action_note);
        // The note action opens its own dialog, now the latest one; its title names the verse.
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals(activity().getString(R.string.note) + ": Genesis 1:3",
                ((TextView) note.findViewById(R.id.note_dialog_title_text)).getText().toString());
        ((EditText) note.findViewById(R.id.add_a_note_edit)).setText("Light first");
        note.findViewById(R.id.add_note_done_btn).performClick();
        idle();
        // Reads the note back from the database, so the check does not depend on what the page
        // shows.
        assertEquals("Light first", db.getNote(1, 1, 3));
        // A note dialog left open here does not block the next activity's one.
        tapRows(3);
        chooseAction(3, R.id.action_note);

        // The page is built again from the database when the activity is.
        controller.recreate();
        idle();
        assertEquals("Genesis 1", title());
        // drawsMarker compares exact colour values, so the expected one is read from the same
        // resource the page uses.
        int yellow = activity().getResources().getColor(R.color.highlight_color2);
        assertTrue(drawsMarker(2, yellow));
        assertTrue(drawsMarker(4, yellow));
        // Verse 5 was never selected, so it must not carry the yellow band.
        assertFalse(drawsMarker(5, yellow));
        Spanned verse3 = (Spanned) rowText(3).getText();
        // Exactly one underline span must be on verse 3 after the rebuild, not one per stored
        // action.
        assertEquals(1, verse3.getSpans(0, verse3.length(), UnderlineSpan.class).length);
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.text_item_note).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.text_item_note).getVisibility());

        // Off takes the colour away.
        tapRows(4);
        // Turning the colour off on verse 4 leaves verse 2, chosen in the same earlier action,
        // still marked.
        chooseAction(4, R.id.action_off);
        assertFalse(drawsMarker(4, yellow));
        assertTrue(drawsMarker(2, yellow));
        // The new activity's note dialog opens.
        tapRows(3);
        chooseAction(3, R.id.action_note);
        note = ShadowDialog.getLatestDialog();
        // The dialog comes back filled with the note saved before the rebuild.
        assertEquals("Light first", ((EditText) note.findViewById(R.id.add_a_note_edit)).getText().toString());
        note.cancel();
    }

    @Test
    public void bookmarksToggleForTheWholeSelectionAndNotesCanBeDeletedOrDropped() {
        BibleDataBase db = BibleDataBase.getInstance();
        // Verses 2 and 4 get bookmarks first, so verse 4 is already bookmarked below.
        tapRows(2, 4);
        chooseAction(4, R.id.action_bookmark);
        // A selection not all bookmarked gets a bookmark on every verse; one all bookmarked loses them.
        tapRows(4, 5);
        // Verse 4 is bookmarked and verse 5 is not, so the action adds a bookmark to both.
        chooseAction(5, R.id.action_bookmark);
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.text_item_bookmark).getVisibility());
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.text_item_bookmark).getVisibility());
        tapRows(4, 5);
        // Both verses are now bookmarked, so the same action removes both, while verse 2 outside
        // the selection keeps its own.
        chooseAction(5, R.id.action_bookmark);
        assertEquals(View.GONE, row(4).findViewById(R.id.text_item_bookmark).getVisibility());
        assertEquals(View.GONE, row(5).findViewById(R.id.text_item_bookmark).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.text_item_bookmark).getVisibility());

        // A blank note is not saved; a saved one is offered for deletion.
        tapRows(3);
        chooseAction(3, R.id.action_note);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.add_a_note_edit)).setText("  ");
        note.findViewById(R.id.add_note_done_btn).performClick();
        idle();
        assertEquals("", db.getNote(1, 1, 3));
        tapRows(3);
        chooseAction(3, R.id.action_note);
        note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.add_a_note_edit)).setText("Light");
        note.findViewById(R.id.add_note_done_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.text_item_note).getVisibility());
        tapRows(3);
        chooseAction(3, R.id.action_note);
        note = ShadowDialog.getLatestDialog();
        // Once the verse has a note, the dialog offers the delete button.
        assertEquals(activity().getString(R.string.delete),
                ((TextView) note.findViewById(R.id.txtDel)).getText().toString());
        note.findViewById(R.id.add_note_delete_btn).performClick();
        idle();
        assertEquals("", db.getNote(1, 1, 3));
        assertEquals(View.GONE, row(3).findViewById(R.id.text_item_note).getVisibility());

        // The action menu closed without a choice drops the selection.
        tapRows(1);
        // Opens the action menu and cancels it without picking anything.
        row(1).findViewById(R.id.text_item_menu_button).performClick();
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // The hidden menu button shows that the selection is gone.
        assertEquals(View.GONE, row(1).findViewById(R.id.text_item_menu_button).getVisibility());
    }

    /**
     * Whether a band of this colour is drawn behind a row's text.
     */
    private boolean drawsMarker(int index, int color) {
        // The bitmap's size does not matter: in LEGACY graphics mode the shadow canvas records
        // draw calls, which are what is checked, not pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        rowText(index).draw(canvas);
        // Walks every recorded rectangle draw and returns true at the first whose paint has
        // exactly this colour.
        for (int i = 0; i < shadowOf(canvas).getRectPaintHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnRect(i).paint.getColor() == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shareAndCopyNameTheVerseRanges() {
        // The heading is no verse; verse 4 is taken out again, so the menu moves to the last
        // verse still selected.
        tapRows(0, 1, 2, 3, 5, 4, 4);
        chooseAction(5, R.id.action_share);
        // Sharing starts a chooser intent that wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // A reference line comes first, then each verse as "[n]" and its text on a line of its
        // own.
        assertTrue(text, text.startsWith("Genesis 1:1-3,5\n[1]" + GEN_1_1 + "\n[2]And the earth"));
        assertTrue(text, text.endsWith("\n[5]And God called the light Day, and the darkness he called Night."
                + " And the evening and the morning were the first day."));
        // After a share the selection is dropped, so the menu button is hidden again.
        assertEquals(View.GONE, row(5).findViewById(R.id.text_item_menu_button).getVisibility());

        // Taps 4, 2, 5 out of order; the reference sorts them and joins 4 and 5 into a range,
        // giving "2,4-5".
        tapRows(4, 2, 5);
        chooseAction(5, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
        text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.startsWith("Genesis 1:2,4-5\n[2]"));
    }

    @Test
    public void contentsLeadToTheChosenVerseInItsChapter() {
        // The contents grid shows three books in this data.
        click(R.id.menu_contents);
        AdapterView<?> grid = (AdapterView<?>) activity().findViewById(R.id.contents_grid);
        assertEquals(3, grid.getCount());
        tapGrid(grid, "Psalms");
        grid = (AdapterView<?>) activity().findViewById(R.id.contents_grid);
        assertEquals("Psalms", ((TextView) activity().findViewById(R.id.contents_title)).getText().toString());
        tapGrid(grid, "3");
        grid = (AdapterView<?>) activity().findViewById(R.id.contents_grid);
        assertEquals("Psalms 3", ((TextView) activity().findViewById(R.id.contents_title)).getText().toString());
        // The heading of the psalm is no verse.
        assertEquals(3, grid.getCount());
        tapGrid(grid, "2");

        // Choosing a verse removes every contents level from the back stack and returns to the
        // reader.
        assertEquals(0, activity().getFragmentManager().getBackStackEntryCount());
        assertEquals("Psalms 3", title());
        // Pager item 4 is the page titled Psalms 3; verse 2 is on row 2 because row 0 is the
        // heading.
        assertEquals(4, pager().getCurrentItem());
        assertTrue(rowText(2).getText().toString().startsWith("2 Many there be"));
        // The verse's row flashes and ends on the page colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(row(2).getBackground() instanceof ColorDrawable);
        assertEquals(0xffffffff, ((ColorDrawable) row(2).getBackground()).getColor());
    }
}
