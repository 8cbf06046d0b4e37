/*
 * Turns bookmark timestamps into year-month-day hour:minute text through a lazily created
 * singleton that reuses one SimpleDateFormat, built with the default locale and time zone.
 */
package king.james.bible.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    private SimpleDateFormat BOOKMARKS_TIME_FORMAT;
    private static DateFormatUtil INSTANCE;

    public static DateFormatUtil getInstance() {
        if (INSTANCE == null) {
            synchronized(DateFormatUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DateFormatUtil();
                }
            }
        }
        return INSTANCE;
    }

    private DateFormatUtil() {
        BOOKMARKS_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * The timestamp is in milliseconds since the epoch; HH is a 24-hour clock, so 1:30 PM prints
     * as 13:30.
     */
    public String getBookmarkTime(long timestamp) {
        return BOOKMARKS_TIME_FORMAT.format(new Date(timestamp));
    }
}
