/*
 * Checks a first start with no database file: building MainActivity copies the bundled database
 * into the app's database folder and opens the book's first page. tearDown destroys the activity
 * and closes the shared database so the next test opens it afresh.
 */
package king.james.bible.android;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.service.BookService;
import king.james.bible.android.view.MarkerTextBookView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The activity leaves EventBus, so it gets no events of the next tests.
        controller.pause().stop().destroy();
        BibleDataBase.getInstance().close();
    }

    @Test
    public void freshStartCopiesDatabaseAndShowsTheBookPage() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("spa_prayers.sqlite");
        // The copy must be what this start makes, so no file may exist yet.
        assertFalse(file.exists());
        // The first page, whatever today's date (today's reading is DataBaseTest's).
        BookService.setLoadDay(false);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the work the start posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The file now exists, made by this start since it was absent above.
        assertTrue(file.exists());
        String title = "About These Readings";
        assertEquals(title, ((TextView) activity.findViewById(R.id.main_screen_title_text)).getText().toString());
        // The same title shows in the top bar and in the page header.
        assertEquals(title, ((TextView) activity.findViewById(R.id.headerTextView)).getText().toString());
        MarkerTextBookView text = (MarkerTextBookView) activity.findViewById(R.id.item_text);
        // Only the start of the page text is compared, enough to show the first page loaded.
        assertTrue(text.getText().toString().startsWith("This small book holds a reading for the morning"));
    }
}
