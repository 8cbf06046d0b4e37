/*
 * Runs once when the app process starts, before any activity. It starts Fabric crash reporting and
 * analytics, then gives the application Context to each app-wide helper through its init call.
 */
package king.james.bible.android;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

import king.james.bible.android.db.BibleDataBaseHelper;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.service.SearchHistoryService;
import king.james.bible.android.utils.BitmapUtil;
import king.james.bible.android.utils.LogsUtil;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.StringsUtil;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fabric
        Fabric.with(this, new Crashlytics(), new Answers());
        // Init all stuff
        ScreenUtil.getInstance().init(this);
        // Activities and adapters read settings through Preferences.getInstance() and restore(),
        // so Preferences is set up here, before any screen opens.
        Preferences.getInstance().init(this);
        BitmapUtil.getInstance().init(this);
        SearchHistoryService.getInstance().init(this);
        SearchBookHistoryService.getInstance().init(this);
        LogsUtil.getInstance().init(this);
        // Unlike the other helpers, the database helper is set up through a static init rather
        // than through getInstance().
        BibleDataBaseHelper.init(this);
        StringsUtil.getInstance().init(this);

        PowerManagerService.getInstance().init(this);
    }

}
