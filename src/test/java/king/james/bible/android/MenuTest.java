/*
 * Drives MainActivity under Robolectric through its side menu: switching between book and Bible
 * modes, the day and night switch, and the share, mail and rate actions of the feedback screen.
 * setUp builds a fresh activity at the book's saved page for each test, and tearDown destroys it
 * and closes the shared database so the next test opens it again. Menu items are pressed through
 * click, which then runs the main looper for a second so that posted work ends before the checks.
 * Saved settings are checked by reading the app's SharedPreferences file directly.
 */
package king.james.bible.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import king.james.bible.android.activity.MainActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.MainBookScreenFragment;
import king.james.bible.android.fragment.MainScreenFragment;
import king.james.bible.android.service.BookService;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Open the book at its saved page, whatever today's date is.
        BookService.setLoadDay(false);
        // The service is reached through getInstance and so outlives each test; any lock it still
        // holds from an earlier test is let go before the activity starts.
        PowerManagerService.getInstance().release();
        // setup takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @After
    public void tearDown() {
        // The activity leaves EventBus, so it gets no events of the next tests.
        controller.pause().stop().destroy();
        BibleDataBase.getInstance().close();
    }

    private static void idle() {
        // Advances the looper's clock by one second and runs every task posted within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Activity activity() {
        return controller.get();
    }

    private void click(int id) {
        // performClick calls the listener at once; idle then runs whatever the listener posted,
        // such as fragment changes.
        activity().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity().findViewById(id)).getText().toString();
    }

    private Fragment reader() {
        // The reader fragment is found by its tag, and its class shows which mode is on screen.
        return activity().getFragmentManager().findFragmentByTag(MainActivity.READER_TAG);
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) activity().findViewById(R.id.drawer_layout);
    }

    /**
     * Lets the screen draw frames, which moves the menu's slide animation on.
     */
    private void frames() {
        // Only the drawing matters, not what it produces, so a 10x10 bitmap is enough.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms give one second of animation time, each with a drawn frame.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity().getWindow().getDecorView().draw(canvas);
        }
    }

    private ViewPager pager() {
        return (ViewPager) activity().findViewById(R.id.main_screen_pager);
    }

    private SharedPreferences prefs() {
        // Reads the stored file rather than Preferences itself, so the checks see only what was
        // actually saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.Param.PREFS_KEY,
                Context.MODE_PRIVATE);
    }

    @Test
    public void modeSwitchKeepsEachModesPageAndBackLeavesTheApp() {
        assertTrue(reader() instanceof MainBookScreenFragment);
        assertEquals(activity().getString(R.string.read_bible), text(R.id.menu_book_text));
        assertEquals(activity().getString(R.string.book), text(R.id.menu_title));
        // The book's page 2 is set here so that the return to book mode below can show that this
        // place was kept.
        pager().setCurrentItem(2);
        idle();

        click(R.id.menu_book_item);
        assertEquals(MainScreenFragment.class, reader().getClass());
        // The mode is saved under APP_MODE as the string "BIBLE".
        assertEquals("BIBLE", prefs().getString(Preferences.Param.APP_MODE, null));
        // Bible mode opens at its own saved page, here "Genesis 1", and not at the book's page 2.
        assertEquals("Genesis 1", text(R.id.main_screen_title_text));
        assertEquals(activity().getString(R.string.read_book), text(R.id.menu_book_text));
        assertEquals(activity().getString(R.string.app_name), text(R.id.menu_title));
        // Notes belong to book mode only, so the menu hides that item in Bible mode.
        assertEquals(View.GONE, activity().findViewById(R.id.menu_notes).getVisibility());
        pager().setCurrentItem(3);
        idle();
        // Page 3 of the Bible reader is "Psalms 2".
        assertEquals("Psalms 2", text(R.id.main_screen_title_text));

        // Each mode comes back at its own page.
        click(R.id.menu_book_item);
        assertTrue(reader() instanceof MainBookScreenFragment);
        // Page 2 of the book, set before the switch, is "January 1, Evening".
        assertEquals("January 1, Evening", text(R.id.main_screen_title_text));
        assertEquals(View.VISIBLE, activity().findViewById(R.id.menu_notes).getVisibility());
        click(R.id.menu_book_item);
        assertEquals("Psalms 2", text(R.id.main_screen_title_text));

        // The menu button opens the menu, which saves the place; back closes the menu, then the
        // screen on top, then leaves the app.
        pager().setCurrentItem(4);
        // The page is set with no idle first; the check below that page 4 is stored shows that
        // opening the menu writes the place itself.
        activity().findViewById(R.id.main_screen_menu_button).performClick();
        // The drawer only reports open once its slide has run, which needs drawn frames as well as
        // looper time.
        frames();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(4, prefs().getInt(Preferences.Param.CURRENT_PAGE_BIBLE, -1));
        // With the drawer open, back only closes it and leaves the activity running.
        activity().onBackPressed();
        frames();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity().isFinishing());
        click(R.id.menu_feedback);
        // The feedback screen goes on the back stack, so the next back removes it instead of
        // leaving.
        assertEquals(1, activity().getFragmentManager().getBackStackEntryCount());
        activity().onBackPressed();
        idle();
        assertEquals(0, activity().getFragmentManager().getBackStackEntryCount());
        assertFalse(activity().isFinishing());
        activity().onBackPressed();
        // Only with the drawer closed and the back stack empty does back finish the activity.
        assertTrue(activity().isFinishing());
    }

    @Test
    public void nightModeIsSavedAndTheScreensAreRebuiltDark() {
        // The night title bar color, which the status bar, the drawer and the screen background
        // must all take.
        int night = activity().getResources().getColor(R.color.title_bar_color_n);
        click(R.id.menu_day_night);
        assertTrue(prefs().getBoolean(Preferences.Param.NIGHT_MODE, false));
        assertEquals(night, activity().getWindow().getStatusBarColor());
        assertEquals(night, ((ColorDrawable) activity().findViewById(R.id.drawer_layout).getBackground()).getColor());
        // The pager's parent holds the background of the reader screen.
        View screen = (View) activity().findViewById(R.id.main_screen_pager).getParent();
        assertEquals(night, ((ColorDrawable) screen.getBackground()).getColor());
        assertTrue(reader() instanceof MainBookScreenFragment);

        // The Bible reader and the other screens follow it.
        click(R.id.menu_book_item);
        // Looked up again because the mode switch rebuilt the reader and its views.
        screen = (View) activity().findViewById(R.id.main_screen_pager).getParent();
        assertEquals(night, ((ColorDrawable) screen.getBackground()).getColor());
        click(R.id.menu_feedback);
        // The feedback page's root is two levels above its back button.
        View feedback = (View) activity().findViewById(R.id.feedback_page_back_btn).getParent().getParent();
        assertEquals(night, ((ColorDrawable) feedback.getBackground()).getColor());

        // Leaves the feedback screen before switching back to day.
        activity().onBackPressed();
        click(R.id.menu_day_night);
        assertFalse(prefs().getBoolean(Preferences.Param.NIGHT_MODE, true));
        assertEquals(activity().getResources().getColor(R.color.title_bar_color),
                activity().getWindow().getStatusBarColor());
        // Switching night mode off keeps Bible mode and its page.
        assertEquals("Genesis 1", text(R.id.main_screen_title_text));
    }

    @Test
    public void feedbackActionsSendTheirIntentsWhileTheBannerIsHidden() {
        Activity activity = activity();
        // The shadow records each started intent; getNextStartedActivity hands them back in order,
        // one per call.
        ShadowActivity shadow = shadowOf(activity);
        String pkg = activity.getPackageName();
        click(R.id.menu_feedback);
        // The banner is hidden while the feedback screen shows and comes back when it closes, as
        // checked at the end.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_area).getVisibility());
        // Using the menu keeps the screen on for a while.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        click(R.id.share_row);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and mail are each wrapped in a chooser, with the real intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the app line, a space, then the store URL followed by the package
        // name.
        assertEquals(activity.getString(R.string.KJB_androidApp) + " " + activity.getString(R.string.KJB_app_url) + pkg,
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.feedback_button);
        chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_CC));

        // With a store app the market opens; without one, the store's web page.
        Uri market = Uri.parse("market://details?id=" + pkg);
        Uri web = Uri.parse(activity.getString(R.string.KJB_app_url) + pkg);
        // With this on, starting an intent that no activity resolves fails; only the web page is
        // registered so far, so the first rate press must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, web), resolveInfo("browser"));
        click(R.id.rate_us_button);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(web, rate.getData());
        // Once a store app resolves the market link, the next rate press opens the market instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, market), resolveInfo("store"));
        click(R.id.rate_us_row);
        rate = shadow.getNextStartedActivity();
        assertEquals(market, rate.getData());
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // Each press started a single intent, so none is left in the queue.
        assertNull(shadow.getNextStartedActivity());

        click(R.id.feedback_page_back_btn);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_area).getVisibility());
    }

    /**
     * A package and an activity name are enough for the shadow package manager to resolve the
     * intent.
     */
    private static ResolveInfo resolveInfo(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
