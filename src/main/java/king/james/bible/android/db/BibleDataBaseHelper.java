/*
 * Creates, replaces and version-checks the SQLite file that the app reads, and hands out
 * connections to it. `init` must run first: it stores the context and sets up the shared
 * `CopyDataBaseUtil`, which the constructor uses to resolve the file path.
 * `createOrUpdateDataBase` copies the bundled file when none exists, or recopies an outdated one.
 * Before recopying it carries update records and book spans across, then applies the update SQL.
 * `isNewVersion` decides whether a file is outdated and `isNewDataBase` asks the same question
 * without changing anything.
 */
package king.james.bible.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import king.james.bible.android.Constants;
import king.james.bible.android.exeption.CopyDBException;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.UpdateRecord;
import king.james.bible.android.service.CrashlyticsLogService;

/**
 * Open connection to DB
 * Copy DB from assets
 * Create new DB file
 */
public class BibleDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Set only by `init`; the constructor passes it to `SQLiteOpenHelper`, so creating an instance
     * before `init` hands it a null context.
     */
    private static Context mContext;

    private static final String DB_NAME = getNameDB(); // файл базы данных
    /**
     * Passed to `SQLiteOpenHelper` only; the content version is tracked through
     * `getDbVersion`/`updateDbVersion` against `Constants.DB_VERSION`.
     */
    public static final int DB_VERSION = 1;
    private CopyDataBaseUtil copyDBUtil;
    /**
     * Handle cached by `openDataBase` and released by `close`.
     */
    private SQLiteDatabase mDataBase;

    public static void init(Context context) {
        mContext = context;
        CopyDataBaseUtil.getInstance().init(context, getNameDB());
    }

    private static String getNameDB() {
        return "spa_prayers.sqlite";
    }

    public BibleDataBaseHelper() {
        super(mContext, DB_NAME, null, DB_VERSION);
        copyDBUtil = CopyDataBaseUtil.getInstance();
        // Resolves the file location in the shared `CopyDataBaseUtil` before any existence check
        // or open uses `getDBAbsolutePath`.
        copyDBUtil.initPath(false);
    }

    /**
     * Switches the shared path first, so the whole create-or-update check then runs against the
     * new location.
     */
    public void setNewPath() throws CopyDBException {
        CopyDataBaseUtil.getInstance().setNewPath();
        createOrUpdateDataBase();
    }

    public void createOrUpdateDataBase() throws CopyDBException {
        CrashlyticsLogService.getInstance().log("createOrUpdateDataBase");
        try {
            if (!checkFileDataBase()) {
                CrashlyticsLogService.getInstance().log("checkFileDataBase: FALSE");
                // Create new
                copyDBUtil.copyDataBase();
                // Check New DB If need then update
                BibleDataBase mDB = BibleDataBase.getInstance();
                // A freshly copied file can still be older than `Constants.DB_VERSION`; the
                // version is then stamped before the update SQL is applied.
                if (isNewVersion(mDB)) {
                    mDB.open();
                    mDB.updateDbVersion(String.valueOf(Constants.DB_VERSION));
                    BibleDataBaseUpdater.getInstance().updateDbFile(mDB, mContext);
                    mDB.close();
                }
            } else {
                // Check Current DB If need then copy and update
                BibleDataBase mDB = BibleDataBase.getInstance();
                // An existing file is left untouched unless it is outdated.
                if (isNewVersion(mDB)) {
                    List<UpdateRecord> records = new ArrayList<>();
                    List<BookSpan> listBookSpan = new ArrayList<>();
                    try {
                        mDB.open();
                        records = mDB.getUpdateRecords();
                        listBookSpan = mDB.getAllSpan();
                    } catch (SQLException e) {
                        // A file that cannot be opened or read holds no user data to keep; it is
                        // recopied all the same.
                        Log.e("", e.getMessage(), e);
                    }
                    mDB.close();
                    // The old handle is closed before recopying. User data survives only through
                    // the two lists read above, which stay empty if reading failed.
                    copyDBUtil.copyDataBase();
                    // Restore user data into the fresh copy and update it
                    mDB = BibleDataBase.getInstance();
                    mDB.open();
                    mDB.updateRecords(records);
                    mDB.createBookSpan(listBookSpan);
                    mDB.updateDbVersion(String.valueOf(Constants.DB_VERSION));
                    BibleDataBaseUpdater.getInstance().updateDbFile(mDB, mContext);
                    mDB.close();
                }
            }
        } catch (Exception e) {
            CrashlyticsLogService.getInstance().log("createOrUpdateDataBase: Exception: \n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
            Log.e("", e.getMessage(), e);
            // A failure anywhere, including during the restore of records and spans, is logged and
            // surfaces only as a `CopyDBException`.
            throw new CopyDBException();
        }
    }

    // The stored database version is compared against content version 2
    private boolean isNewVersion(BibleDataBase mDB) {
        // A file that fails to open counts as outdated, so it gets recopied. For example, a stored
        // version of 1 against a `Constants.DB_VERSION` of 2 gives 2 > 1, which is true; an equal
        // or higher stored version gives false.
        CrashlyticsLogService.getInstance().log("isNewVersion DB");
        int curDbVersion;
        try {
            mDB.open();
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            CrashlyticsLogService.getInstance().log(e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
            return true;
        }
        curDbVersion = mDB.getDbVersion();
        CrashlyticsLogService.getInstance().log("Current DB version: " + Integer.toString(curDbVersion));
        mDB.close();
        CrashlyticsLogService.getInstance().log("New DB version: " + Integer.toString(Constants.DB_VERSION));
        return Constants.DB_VERSION > curDbVersion;
    }

    private boolean checkFileDataBase() {
        File dbFile = new File(copyDBUtil.getDBAbsolutePath());
        boolean exist = dbFile.exists();
        CrashlyticsLogService.getInstance().log("dbFile.exists: " + Boolean.toString(exist));
        return exist;
    }

    /**
     * Makes the same decision as `createOrUpdateDataBase` without copying anything, but still
     * opens and closes the file when it exists.
     */
    public boolean isNewDataBase() {
        CrashlyticsLogService.getInstance().log("isNewDataBase");
        boolean isNew;
        if (!checkFileDataBase()) {
            isNew = true;
        } else {
            // Check New DB If need then update
            BibleDataBase mDB = BibleDataBase.getInstance();
            isNew = isNewVersion(mDB);
        }
        return isNew;
    }

    public boolean openDataBase() throws SQLException {
        if (mDataBase == null || !mDataBase.isOpen()) {
            // `openDatabase` throws `SQLException` on failure instead of returning null, so a
            // return means true. `NO_LOCALIZED_COLLATORS` skips locale collator setup.
            mDataBase = SQLiteDatabase.openDatabase(copyDBUtil.getDBAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return mDataBase != null;
    }

    public void clearDataBase() {

        File dbFile = new File(copyDBUtil.getDBAbsolutePath());
        if (dbFile.exists()) {
            dbFile.delete();
        }
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    /**
     * Empty because the schema and content arrive with the copied file, not through
     * `SQLiteOpenHelper` creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call opens a new read-write connection, bypassing both the helper's cache and
     * `mDataBase`; the caller must close it. The readable variant is read-write too.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(copyDBUtil.getDBAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(copyDBUtil.getDBAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
