/*
 * Drives the mark actions of a book page under Robolectric and checks both the stored rows and the
 * shown page. start() destroys any previous activity, opens MainActivity and returns the first
 * paragraph's MarkerTextBookView. mark() sets a selection, taps the row's menu button and clicks
 * one SelectActionDialog action, and noteDialog() and done() carry that path on into
 * AddANoteBookDialog. Results come back three ways: marks() lists book_span rows in comparator
 * order, the shown text's spans are read directly, and hasBlue() draws the view to a bitmap. Each
 * start() replaces the controller and activity fields, so views found earlier belong to a
 * destroyed activity.
 */
package king.james.bible.android;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.AddANoteBookDialog;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.CenterImageSpan;
import king.james.bible.android.model.comparator.BookSpanComparator;
import king.james.bible.android.service.BookService;
import king.james.bible.android.view.MarkerTextBookView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Marks in a book page: select text in a paragraph (or tap inside a mark), press its menu button
 * and pick an action of SelectActionDialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMarksTest {

    /**
     * Set by start(). tearDown destroys it without a null check, so each test has to call start()
     * at least once.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity of controller, used to read strings, the clipboard and the view tree.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Page 0 whatever today's date; no action dialog left from another test.
        BookService.setLoadDay(false);
        DialogUtil.clearSelectActionDialog();
    }

    @After
    public void tearDown() {
        // The activity leaves EventBus, so it gets no events of the next tests.
        controller.pause().stop().destroy();
        // Runs after the destroy above, so the activity is gone before the database singleton is
        // closed.
        BibleDataBase.getInstance().close();
    }

    @Test
    public void colourUnderlineAndBookmarkAreSavedAndDrawnOnANewPage() {
        // Marks three words with three actions, then opens a fresh activity to check that the
        // marks come back from the database rather than from the old view.
        MarkerTextBookView text = start();
        String plain = text.getText().toString();
        assertFalse(hasBlue(text));
        // Offsets in the plain paragraph. With no bookmark before them, they are also the stored
        // start positions, as the expected rows show.
        int small = plain.indexOf("small book");
        int reading = plain.indexOf("reading");
        int morning = plain.indexOf("morning");

        mark(text, small, small + 10, R.id.action_blue);
        mark(text, reading, reading + 7, R.id.action_underline);
        mark(text, morning, morning + 7, R.id.action_bookmark);
        // The expected order puts "small book" before "reading" before "morning", so the three
        // rows are listed by start position.
        assertEquals("BackgroundBlue " + small + "-" + (small + 10) + ", Underline " + reading + "-" + (reading + 7)
                + ", Bookmark " + morning + "-" + (morning + 7), marks());

        // A new page reads the marks back from book_span.
        text = start();
        Spanned shown = (Spanned) text.getText();
        // The reloaded text is one character longer, because the bookmark adds a marker character
        // that carries a CenterImageSpan.
        assertEquals(plain.length() + 1, shown.length());
        UnderlineSpan[] underline = shown.getSpans(0, shown.length(), UnderlineSpan.class);
        assertEquals(1, underline.length);
        // The underline keeps its plain offsets because the only added character comes after it.
        assertEquals(reading, shown.getSpanStart(underline[0]));
        assertEquals(reading + 7, shown.getSpanEnd(underline[0]));
        CenterImageSpan[] icon = shown.getSpans(0, shown.length(), CenterImageSpan.class);
        assertEquals(1, icon.length);
        // The icon starts at morning + 7, right after the bookmarked word, not before it.
        assertEquals(morning + 7, shown.getSpanStart(icon[0]));
        StyleSpan[] style = shown.getSpans(morning, morning + 7, StyleSpan.class);
        // Bookmarked words are also shown italic.
        assertEquals(Typeface.ITALIC, style[0].getStyle());
        // The blue background is checked by drawing the view rather than by span class.
        assertTrue(hasBlue(text));
    }

    @Test
    public void sameMarkAgainRemovesItOtherColourReplacesItOffKeepsBookmarks() {
        // Toggle rules for one range. The same mark twice removes it, another colour replaces the
        // first, Off clears highlights and underlines, and a bookmark is removed only by
        // bookmarking its range again.
        MarkerTextBookView text = start();
        String plain = text.getText().toString();
        int small = plain.indexOf("small book");
        int holds = plain.indexOf("holds");

        mark(text, small, small + 10, R.id.action_blue);
        // A second identical Blue on the same range deletes the row instead of adding a duplicate.
        // The underline pair below does the same, leaving no rows.
        mark(text, small, small + 10, R.id.action_blue);
        mark(text, holds, holds + 5, R.id.action_underline);
        mark(text, holds, holds + 5, R.id.action_underline);
        assertEquals("", marks());

        mark(text, small, small + 10, R.id.action_yellow);
        mark(text, small, small + 10, R.id.action_red);
        // Yellow then Red on the same range leaves one row, and the red action is stored as
        // BackgroundPink.
        assertEquals("BackgroundPink " + small + "-" + (small + 10), marks());

        mark(text, holds, holds + 5, R.id.action_underline);
        mark(text, 0, 4, R.id.action_bookmark);
        // The bookmark's marker character shifts the shown text by one.
        mark(text, 0, holds + 6, R.id.action_off);
        // Off keeps the bookmark even though the selection covers it.
        assertEquals("Bookmark 0-4", marks());
        assertFalse(hasBlue(text));
        assertEquals(0, ((Spanned) text.getText()).getSpans(0, text.length(), UnderlineSpan.class).length);

        mark(text, 0, 4, R.id.action_bookmark);
        assertEquals("", marks());
        // Removing the bookmark also removes its marker character, so the text equals the plain
        // paragraph again.
        assertEquals(plain, text.getText().toString());
    }

    @Test
    public void bookmarkInsideAHighlightIsRemovedAgainAndTheHighlightStays() {
        MarkerTextBookView text = start();
        int small = text.getText().toString().indexOf("small book");

        mark(text, 0, small + 10, R.id.action_blue);
        // The bookmark lies wholly inside the blue range, and both rows are kept.
        mark(text, small, small + 5, R.id.action_bookmark);
        assertEquals("BackgroundBlue 0-" + (small + 10) + ", Bookmark " + small + "-" + (small + 5), marks());

        mark(text, small, small + 5, R.id.action_bookmark);
        // Bookmarking the same range again removes only that bookmark; the surrounding blue row
        // and its drawing stay.
        assertEquals("BackgroundBlue 0-" + (small + 10), marks());
        assertTrue(hasBlue(text));

        // Blue again on words bookmarked as a whole removes only the blue.
        mark(text, 0, small + 10, R.id.action_bookmark);
        mark(text, 0, small + 10, R.id.action_blue);
        assertEquals("Bookmark 0-" + (small + 10), marks());
    }

    @Test
    public void noteIsAddedEditedAndDeletedAndAnEmptyNoteIsNotSaved() {
        // A note's life cycle: blank text is refused, Done saves it, a tap inside reopens it for
        // editing, and the dialog's delete button removes it.
        MarkerTextBookView text = start();
        String plain = text.getText().toString();
        int small = plain.indexOf("small book");

        AddANoteBookDialog dialog = noteDialog(text, small, small + 10);
        // On a new note the delete-row label reads Cancel. On an existing note it reads Delete, as
        // checked further on.
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.txtDel)).getText().toString());
        // Three spaces count as empty, so no row is written and the note toast is shown instead.
        done(dialog, "   ");
        assertEquals(activity.getString(R.string.note_toast_text), lastToast());
        assertEquals("", marks());

        done(noteDialog(text, small, small + 10), "First thought");
        assertEquals("Note " + small + "-" + (small + 10), marks());
        assertEquals("First thought", BibleDataBase.getInstance().getAllNotes().get(0).getText());
        // A saved note, like a bookmark, puts one icon span in the text.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), CenterImageSpan.class).length);

        // On a new page a tap inside the note opens it with its text.
        text = start();
        // start == end makes a tap. small + 3 lies inside the note's range, which the icon after
        // small + 10 does not move.
        dialog = noteDialog(text, small + 3, small + 3);
        assertEquals("First thought", ((EditText) dialog.findViewById(R.id.add_a_note_edit)).getText().toString());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.txtDel)).getText().toString());
        done(dialog, "Isn't it so?");
        assertEquals("Note " + small + "-" + (small + 10), marks());
        // Done on an opened note updates the same row: there is still one Note row, and the first
        // note now holds the new text.
        assertEquals("Isn't it so?", BibleDataBase.getInstance().getAllNotes().get(0).getText());

        dialog = noteDialog(text, small, small + 10);
        // The delete button removes the row and the note's icon character, bringing the text back
        // to plain.
        dialog.findViewById(R.id.add_note_delete_btn).performClick();
        idle();
        assertEquals("", marks());
        assertEquals(plain, text.getText().toString());
    }

    @Test
    public void noteAfterABookmarkInItsParagraphIsEditedInPlace() {
        // Offsets stored for a note must be corrected for marker characters shown before it, both
        // when the note is created and when it is reopened.
        MarkerTextBookView text = start();
        String plain = text.getText().toString();
        int small = plain.indexOf("small book");
        int morning = plain.indexOf("morning");
        mark(text, small, small + 10, R.id.action_bookmark);
        // The bookmark's marker character shifts the shown text after it by one.
        done(noteDialog(text, morning + 1, morning + 8), "Check the lamp oil");
        // The stored note range is morning..morning+7, one less than the shown selection.
        String marks = "Bookmark " + small + "-" + (small + 10) + ", Note " + morning + "-" + (morning + 7);
        assertEquals(marks, marks());

        // On a new page a tap inside the note opens it; Done changes that note.
        text = start();
        // Shown morning + 4 maps back to stored morning + 3, which is inside the note.
        AddANoteBookDialog dialog = noteDialog(text, morning + 4, morning + 4);
        assertEquals("Check the lamp oil", ((EditText) dialog.findViewById(R.id.add_a_note_edit)).getText().toString());
        done(dialog, "Check the wick");
        assertEquals(marks, marks());
        assertEquals("Check the wick", BibleDataBase.getInstance().getAllNotes().get(0).getText());
        // Two marker characters are added: one for the bookmark and one for the note.
        assertEquals(plain.length() + 2, text.getText().length());

        // A new note on the bookmarked words, shown one further on after a bookmark before them,
        // takes the bookmark's range.
        mark(text, 0, 4, R.id.action_bookmark);
        // With markers after index 4 and after the bookmark, the shown range small+1..small+11
        // maps to stored small..small+10.
        done(noteDialog(text, small + 1, small + 11), "Small");
        // With equal ranges, the Bookmark row is listed before the Note row in this order.
        assertEquals("Bookmark 0-4, Bookmark " + small + "-" + (small + 10) + ", Note " + small + "-" + (small + 10)
                + ", Note " + morning + "-" + (morning + 7), marks());
    }

    @Test
    public void copyDropsMarkerDotsAndShareSendsTheText() {
        MarkerTextBookView text = start();
        String plain = text.getText().toString();
        int page = plain.indexOf("page at");
        // Bookmarking "page" inserts its marker character right after the word, and toString shows
        // it as the dot after "page".
        mark(text, page, page + 4, R.id.action_bookmark);
        String shown = text.getText().toString();
        // The 30 shown characters from page-9 to page+21 include the marker dot.
        assertEquals("Read one page. at a time. Mark", shown.substring(page - 9, page + 21));

        mark(text, page - 9, page + 21, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text has 29 characters because the marker dot is dropped.
        assertEquals("Read one page at a time. Mark", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), lastToast());

        // The shared range ends at page + 15, and its text keeps the dot, as asserted below.
        mark(text, page - 9, page + 15, R.id.action_share);
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The share goes out as a chooser wrapping an ACTION_SEND intent. Robolectric records it
        // as the next started activity rather than launching it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Read one page. at a time", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void marksOfAParagraphAreDrawnAgainWhenAnotherParagraphOfThePageChanges() {
        start();
        // Page 5, the long reading, has two paragraphs.
        ((ViewPager) activity.findViewById(R.id.main_screen_pager)).setCurrentItem(5);
        idle();
        // The second paragraph's view. Its offsets start at 0 within that paragraph, just as the
        // first paragraph's do.
        MarkerTextBookView second = find("16. Some days");
        mark(second, 4, 13, R.id.action_blue);
        assertTrue(hasBlue(second));

        // The bookmark in the first paragraph rebuilds the other one (UpdateHolderEvent).
        mark(find("1. Some days"), 0, 2, R.id.action_bookmark);
        // Both rows use paragraph-relative offsets, so they are told apart by their paragraph
        // position.
        assertEquals("Bookmark 0-2, BackgroundBlue 4-13", marks());
        // The only highlight is the blue one, stored with position 1, the second paragraph.
        assertEquals(1, BibleDataBase.getInstance().getAllHighlights().get(0).getPosition());
        // The blue is still drawn after the second paragraph is rebuilt from the stored rows.
        assertTrue(hasBlue(second));
    }

    /**
     * A new activity at page 0, "About These Readings": its one paragraph.
     */
    private MarkerTextBookView start() {
        // Destroying the old activity first keeps two activities from being subscribed at the same
        // time.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // "This small book" begins page 0's paragraph.
        return find("This small book");
    }

    private MarkerTextBookView find(String prefix) {
        MarkerTextBookView view = find(activity.getWindow().getDecorView(), prefix);
        assertNotNull(view);
        return view;
    }

    private void idle() {
        // Runs the main looper's tasks due within one simulated second, so delayed posts within
        // that span run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Searches the view tree depth-first and returns the first shown match in child order.
     * isShown() skips views that are hidden, have a hidden ancestor, or are detached.
     */
    private MarkerTextBookView find(View view, String prefix) {
        if (view instanceof MarkerTextBookView && view.isShown()
                && ((MarkerTextBookView) view).getText().toString().startsWith(prefix)) {
            return (MarkerTextBookView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MarkerTextBookView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches; the one-argument find turns that into a failed
        // assertion.
        return null;
    }

    /**
     * Selects start..end of the shown text (a tap when start == end), presses the menu button and
     * picks the action.
     */
    private void mark(MarkerTextBookView text, int start, int end, int actionId) {
        text.requestFocus();
        // A new selection starts from none, as when the system ends the previous selection.
        Selection.removeSelection((Spannable) text.getText());
        // With start == end this sets a cursor, which the view handles as a tap.
        Selection.setSelection((Spannable) text.getText(), start, end);
        // The view reacts to the selection change on the looper. The idle lets it show the row's
        // menu button, which is then expected to be VISIBLE.
        idle();
        // The button lives in the paragraph's parent row, not in the text view.
        View button = ((View) text.getParent()).findViewById(R.id.text_item_menu_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectActionDialog);
        dialog.findViewById(actionId).performClick();
        // Idles so that work the action posts finishes before the caller checks the results.
        idle();
    }

    private AddANoteBookDialog noteDialog(MarkerTextBookView text, int start, int end) {
        mark(text, start, end, R.id.action_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddANoteBookDialog);
        assertTrue(dialog.isShowing());
        return (AddANoteBookDialog) dialog;
    }

    private void done(AddANoteBookDialog dialog, String note) {
        ((EditText) dialog.findViewById(R.id.add_a_note_edit)).setText(note);
        dialog.findViewById(R.id.add_note_done_btn).performClick();
        idle();
        // The dialog closes after Done even when the text is blank.
        assertFalse(dialog.isShowing());
    }

    private String lastToast() {
        // Reads the text from the toast's view through its textTextView child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textTextView)).getText().toString();
    }

    /**
     * The rows of book_span as "Type start-end", by place.
     */
    private String marks() {
        List<BookSpan> spans = BibleDataBase.getInstance().getAllSpan();
        // BookSpanComparator fixes the order, so the joined string does not depend on database row
        // order. No rows give an empty string.
        Collections.sort(spans, new BookSpanComparator());
        List<String> rows = new ArrayList<>();
        for (BookSpan span : spans) {
            rows.add(span.getBookSpanType() + " " + span.getStartPosition() + "-" + span.getEndPosition());
        }
        return String.join(", ", rows);
    }

    /**
     * Whether the drawn text shows the blue highlight (a pixel clearly bluer than grey).
     */
    private boolean hasBlue(MarkerTextBookView text) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        // A white ground gives blank pixels blue − red = 0, so only coloured drawing can pass the
        // test below.
        bitmap.eraseColor(Color.WHITE);
        text.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Grey and black text also give about 0. For example, a pixel with red 100 and
                // blue 230 gives 130 > 30 and counts as blue.
                if (Color.blue(pixel) - Color.red(pixel) > 30) {
                    return true;
                }
            }
        }
        return false;
    }
}
