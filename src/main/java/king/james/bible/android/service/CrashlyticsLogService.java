/*
 * Buffers timestamped user log lines in memory. On sendLogs it reports the buffered lines to
 * Crashlytics as one non-fatal exception and one log entry, sends one Answers search event per
 * line, and then empties the buffer.
 */
package king.james.bible.android.service;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import king.james.bible.android.exeption.CrashlyticsException;

public class CrashlyticsLogService {

    private static CrashlyticsLogService instance;
    private final SimpleDateFormat dateFullFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
    private List<String> logs;

    private static int LOG_PRIORITY = 1;

    private static String LOG_TAG = "USER_LOGS";
    private static final String DATE_KEY = "DATE: ";
    private static final String MESSAGE_KEY = "MESSAGE: ";

    private CrashlyticsLogService() {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock keeps two
     * threads that both passed the first check from each creating one.
     */
    public static CrashlyticsLogService getInstance() {
        if (instance == null) {
            synchronized(CrashlyticsLogService.class) {
                if (instance == null)
                    instance = new CrashlyticsLogService();
            }
        }
        return instance;
    }

    public void sendLogs() {
        if (logs != null && !logs.isEmpty()) {
            // One timestamp prefixes both the exception message and the log text, so both show
            // when the logs were sent rather than when each line was logged.
            String date = dateFullFormat.format(new Date()) + ":: ";
            CrashlyticsException logException = new CrashlyticsException(date + Arrays.toString(logs.toArray()));
            Crashlytics.logException(logException);

            Crashlytics.log(date + Arrays.toString(logs.toArray()));

            for (String log : logs) {
                Answers.getInstance().logSearch(new SearchEvent().putQuery(log));
            }
            clear();
        } else {
            clear();
        }
    }

    public void log(String message) {
        // The list starts null, so the first log call creates it through clear().
        if (logs == null) {
            clear();
        }
        String date = DATE_KEY + dateFullFormat.format(new Date());
        String msg = date + "   " + MESSAGE_KEY + message + "         ";
        logs.add(msg);
    }

    public void clear() {
        if (logs != null && !logs.isEmpty()) logs.clear();
        logs = new ArrayList<>();
    }

}
