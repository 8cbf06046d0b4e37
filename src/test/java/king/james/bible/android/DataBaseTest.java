package king.james.bible.android;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.service.BookService;
import king.james.bible.android.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The database is prepared at start: a fresh copy gets version 2 and is kept, an older file is
 * recopied keeping the user's marks, the book opens at today's reading, and a failed copy is
 * reported instead of crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can put it back: clockAt replaces the default time zone for the whole JVM,
     * and later tests would otherwise run in the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Opens the book at the saved page rather than today's reading; the two tests about
        // today's reading switch this back on themselves.
        BookService.setLoadDay(false);
    }

    @After
    public void tearDown() {
        // The activity leaves EventBus, so it gets no events of the next tests.
        controller.pause().stop().destroy();
        // Closes the shared database instance, so the next start opens the file from disk instead
        // of reusing this connection.
        BibleDataBase.getInstance().close();
        TimeZone.setDefault(zone);
    }

    @Test
    public void freshCopyGetsVersion2AndIsKeptOnTheNextStart() {
        start();
        BibleDataBase db = BibleDataBase.getInstance();
        assertEquals(2, db.getDbVersion());

        // A mark made after the first start survives the second start: the file is not recopied.
        db.getDb().execSQL("UPDATE texts SET note = 'kept' WHERE chapter_id = 43 AND chapter_num = 1 AND position = 2");
        // Both the activity and the connection are closed before the second start, so that start
        // has to read the file from disk again.
        controller.pause().stop().destroy();
        db.close();
        start();
        assertEquals("kept", BibleDataBase.getInstance().getNote(43, 1, 2));
    }

    @Test
    public void upgradeFromVersion1KeepsBookAndVerseMarks() throws Exception {
        // Leaves a database file in place, so the start below treats this as an existing install,
        // not a fresh copy.
        SQLiteDatabase old = copyAsset();
        // Version 1 marks the file as older, which makes the start copy the asset over it.
        old.execSQL("UPDATE db_version SET version = 1");
        // A title the asset does not have: if it is still there after the start, the asset was not
        // copied.
        old.execSQL("UPDATE comments SET title = 'Old title' WHERE _id = 1");
        // Position -1 is the book bookmark, as against the verse marks in texts; the assertions
        // below check that it comes back unchanged.
        old.execSQL("INSERT INTO book_span (comment_id, chapter_id, chapter_root_id, position, date, type_str)"
                + " VALUES (3, 5, 1, -1, 1000, 'Bookmark')");
        old.execSQL("UPDATE texts SET bookmark = 1, bookmark_date = 2000, note = 'my note', highlight = 2"
                + " WHERE chapter_id = 43 AND chapter_num = 1 AND position = 1");
        // Closed so the app can open the file itself.
        old.close();

        start();

        BibleDataBase db = BibleDataBase.getInstance();
        assertEquals(2, db.getDbVersion());
        // The asset was copied over the old file ...
        assertEquals("About These Readings", db.readCommentTitleByPosition(0));
        // ... and the book bookmark was written back.
        List<BookSpan> bookmarks = db.getAllBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals(3, bookmarks.get(0).getCommentId());
        assertEquals(-1, bookmarks.get(0).getPosition());
        assertEquals(BookSpanType.Bookmark, bookmarks.get(0).getBookSpanType());
        // The verse keeps its bookmark, note and highlight.
        assertEquals("my note", db.getNote(43, 1, 1));
        Cursor marked = db.getBookmarksCursor(null);
        assertEquals(1, marked.getCount());
        marked.moveToFirst();
        assertEquals(2000, marked.getLong(marked.getColumnIndexOrThrow("bookmark_date")));
        marked.close();
        // Highlight colour 2, as set on the verse above.
        Cursor highlighted = db.getHighlightsCursor(null, 2);
        assertEquals(1, highlighted.getCount());
        highlighted.close();
    }

    @Test
    public void fileThatCannotBeOpenedIsRecopied() throws Exception {
        File file = app.getDatabasePath("spa_prayers.sqlite");
        file.getParentFile().mkdirs();
        // Bytes with no SQLite header, so opening the file fails and the start must fall back to a
        // fresh copy.
        Files.write(file.toPath(), "not a database".getBytes());

        Activity activity = start().get();

        assertEquals(2, BibleDataBase.getInstance().getDbVersion());
        assertEquals("About These Readings", shownTitle(activity));
    }

    @Test
    public void readingWhoseBookRowIsMissingStillOpens() throws Exception {
        SQLiteDatabase old = copyAsset();
        // Version 2 counts as current, so the file is not recopied; a recopy would bring the
        // deleted row back and the test would prove nothing.
        old.execSQL("UPDATE db_version SET version = 2");
        // Reading 1 is in chapter 4, whose book is row 1.
        old.execSQL("DELETE FROM cchapters WHERE _id = 1");
        old.close();

        Activity activity = start().get();

        assertEquals("About These Readings", shownTitle(activity));
    }

    @Test
    public void firstStartOpensTodaysReadingOfTheCurrentDayPart() throws Exception {
        // Evening whatever the hour of the run, and still the same evening for hours.
        Calendar now = clockAt(20);
        // Calendar months count from 0, so March gives 2 and is written as 3.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        SQLiteDatabase old = copyAsset();
        old.execSQL("UPDATE db_version SET version = 2");
        // Clears the date of every reading, so only the two set below match today.
        old.execSQL("UPDATE comments SET m = 0, d = 0, me = 0");
        // Two readings today: "Autumn" (page 8) in the morning, "A Prayer at Rest" (page 11) in the evening.
        old.execSQL("UPDATE comments SET m = ?, d = ?, me = 1 WHERE _id = 9", new Object[]{month, day});
        old.execSQL("UPDATE comments SET m = ?, d = ?, me = 2 WHERE _id = 12", new Object[]{month, day});
        old.close();
        // Page 2 is neither reading, so the title shows that the date lookup chose the page.
        savePage(2);
        BookService.setLoadDay(true);

        Activity activity = start().get();

        assertEquals("A Prayer at Rest", shownTitle(activity));
        // The flag is cleared once used, so a later start opens the saved page.
        assertFalse(BookService.isLoadDay());
    }

    @Test
    public void firstStartWithoutReadingForTodayOpensTheSavedPage() throws Exception {
        SQLiteDatabase old = copyAsset();
        old.execSQL("UPDATE db_version SET version = 2");
        old.execSQL("UPDATE comments SET m = 0, d = 0, me = 0");
        old.close();
        // With no reading dated today, the start falls back to this saved page, "Spring".
        savePage(6);
        BookService.setLoadDay(true);

        Activity activity = start().get();

        assertEquals("Spring", shownTitle(activity));
    }

    @Test
    public void failedCopySendsLogsTellsTheUserAndLeavesTheMenuInert() throws Exception {
        // The database location lies under a plain file, so the copy cannot write it.
        File notAFolder = new File(app.getFilesDir(), "not_a_folder");
        notAFolder.getParentFile().mkdirs();
        assertTrue(notAFolder.createNewFile());
        // A path below a regular file: its folder cannot be created, so the copy has to fail.
        Preferences.getInstance().setDbLocation(new File(notAFolder, "spa_prayers.sqlite").getAbsolutePath());
        Preferences.getInstance().save();

        Activity activity = start().get();

        // A failed copy must not close the app.
        assertFalse(activity.isFinishing());
        assertNull(activity.getFragmentManager().findFragmentByTag(MainActivity.READER_TAG));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.db_error),
                ((TextView) toast.getView().findViewById(R.id.textTextView)).getText().toString());
        // CrashlyticsLogService keeps its entries until sendLogs hands them on.
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent |= item.msg.contains("createOrUpdateDataBase: Exception");
        }
        assertTrue(sent);

        // The menu opens no screen that would read the unopened database.
        activity.findViewById(R.id.menu_contents).performClick();
        // Lets any fragment transaction the click posts run before the back stack is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    private ActivityController<MainActivity> start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the start posts to the main looper, such as opening the database and
        // loading the page, before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Picks the default time zone in which the local time now is in this hour; the app reads the
     * day part from the default time zone.
     */
    private Calendar clockAt(int hour) {
        // Example for hour 20: at 07:00 UTC the offset is 13, which becomes -11, and UTC-11 reads
        // 20:00 of the day before; at 22:00 UTC it is -2. The offset always stays from -11 to 12.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        if (offset > 12) {
            offset -= 24;
        }
        // SimpleTimeZone with no daylight-saving rules keeps the offset fixed for the whole run.
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "Test"));
        return Calendar.getInstance();
    }

    /**
     * Puts the asset where the app keeps its database, as an earlier run would have left it.
     */
    private SQLiteDatabase copyAsset() throws Exception {
        File file = app.getDatabasePath("spa_prayers.sqlite");
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("spa_prayers.sqlite")) {
            // Files.copy without options throws if the file already exists, so this works only
            // while no database file is there yet.
            Files.copy(in, file.toPath());
        }
        // Opened read-write so the test can change the data before the app starts.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void savePage(int page) {
        Preferences.getInstance().setCurrentBookPage(page);
        Preferences.getInstance().save();
    }

    private String shownTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.headerTextView)).getText().toString();
    }
}
