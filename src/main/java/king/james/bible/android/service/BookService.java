/*
 * Reads a toolbar title for a list position from the database, and keeps a process-wide load-day
 * flag, true at start, that any caller may read or change.
 */
package king.james.bible.android.service;

import android.util.Log;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.CChapter;

public class BookService {

    private static boolean mLoadDay = true;

    public static String getTitle(BibleDataBase bibleDB, int position) {
        String title = "";
        try {
            CChapter mCChapter = bibleDB.readRootParentByPosition(position);
            if (mCChapter != null) {
                title = mCChapter.getToolbarTitle();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return title;
    }

    public static boolean isLoadDay() {
        return mLoadDay;
    }

    public static void setLoadDay(boolean loadDay) {
        mLoadDay = loadDay;
    }
}
