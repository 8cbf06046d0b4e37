/*
 * A singleton that echoes messages to the Android log, with helpers for keeping a weekly-expiring
 * text log in the app's external files directory. init must supply a Context before log does more
 * than report an empty context. The first-log timestamp lives in SharedPreferences and decides
 * when the file is deleted and its week restarted.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsUtil {

    private static final boolean WRITE_LOGS = false;
    /**
     * Gives a per-class preference file, for example
     * "king.james.bible.android.utils.LogsUtil_preference".
     */
    private static final String PREF_NAME = LogsUtil.class.getName() + "_preference";
    private static final String LOG_FILE_NAME = "logs.txt";

    private static LogsUtil INSTANCE;

    private Context context;

    private final SimpleDateFormat dateFullFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    //10080 minutes in week
    private static final long TIME_LOGS_LIFE = 7 * 24 * 60 * 60 * 1000;
    /**
     * SharedPreferences key for the millisecond time that starts the current one-week window
     * (604,800,000 ms).
     */
    private static final String TIME_FIRST_LOG = "timeFirstLog";

    private LogsUtil() {
    }

    /**
     * The inner null check stops a thread that waited on the lock from creating a second instance.
     */
    public static LogsUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (LogsUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogsUtil();
                }
            }
        }

        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Builds the path as the external files directory plus "/" plus the name, and creates an empty
     * file if none exists.
     */
    private File getFile(String fileName) throws IOException {
        String fpath = this.context.getExternalFilesDir(null) + "/";
        File file = new File(fpath + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

    /**
     * Example: with no stored time, getTimeFirstLog stores now but returns 0, so 0 + 604,800,000
     * is past and the file is deleted and the window restarted.
     */
    private synchronized void checkLogFile(String fileName) {
        if (getTimeFirstLog() + TIME_LOGS_LIFE < System.currentTimeMillis()) {
            deleteLogFile(context, fileName);
            setTimeFirstLog();
        }
    }

    /**
     * With no context it returns the current time, so checkLogFile never expires the file.
     */
    private synchronized long getTimeFirstLog() {
        long time;

        if (context == null) {
            time = System.currentTimeMillis();
        } else {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            time = pref.getLong(TIME_FIRST_LOG, 0);
            if (time == 0) {
                setTimeFirstLog();
            }
        }

        return time;
    }

    /**
     * commit writes synchronously, so the new time is stored before the next read; it needs a
     * non-null context.
     */
    private synchronized void setTimeFirstLog() {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        long time = System.currentTimeMillis();
        ed.putLong(TIME_FIRST_LOG, time);
        ed.commit();
    }

    private static synchronized void deleteLogFile(Context context, String fileName) {
        String fpath = context.getExternalFilesDir(null) + "/";
        File mLogFile = new File(fpath + fileName);
        if (mLogFile.exists()) {
            try {
                mLogFile.delete();
            } catch (Exception e) {
                Log.e("", e.getMessage(), e);
            }
        }
    }

    private void addHeader(PrintWriter out) {
        out.write("==============================================================");
        out.write("\r\n");
    }

    /**
     * Two extra CRLFs leave blank lines between entries.
     */
    private void addFooter(PrintWriter out) {
        out.write("==============================================================");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
    }

    /**
     * The SSS pattern adds milliseconds, telling apart entries written within one second.
     */
    private void addDate(PrintWriter out) {
        String date = dateFullFormat.format(new Date());
        out.write(Key.DATE + ": " + date);
        out.write("\r\n");
    }

    private void addField(PrintWriter out, String value) {
        out.write(value);
        out.write("\r\n");
    }

    /**
     * FileWriter opens in append mode, so each entry adds to the file; callers must close the
     * writer to flush the buffer.
     */
    private PrintWriter getPrintWriter(File file) throws IOException {
        return new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
    }

    public void log(String log) {
        if (context == null) {
            Log.i("", LogsUtil.class.getName() + " : EMPTY CONTEXT");
        } else {
            Log.i("", LogsUtil.class.getName() + " : " + log);
            // file logging is off; remove any log file left from earlier runs
            deleteLogFile(context, LOG_FILE_NAME);
        }
    }

    private class Key {

        private static final String DATE = "DATE";
    }
}
