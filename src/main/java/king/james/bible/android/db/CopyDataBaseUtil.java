package king.james.bible.android.db;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import king.james.bible.android.service.CrashlyticsLogService;
import king.james.bible.android.utils.Preferences;

/**
 * Knows where the database file lives and copies it there from the assets.
 */
public class CopyDataBaseUtil {

    /**
     * Created on first getInstance and shared; init must run before any other call, since
     * mContext, mName and mPath start as null.
     */
    private static CopyDataBaseUtil instance;

    private Context mContext;
    private String mName;
    private String mPath;

    private CopyDataBaseUtil() {
    }

    public static CopyDataBaseUtil getInstance() {
        if (instance == null) {
            synchronized (CopyDataBaseUtil.class) {
                if (instance == null) {
                    instance = new CopyDataBaseUtil();
                }
            }
        }
        return instance;
    }

    /**
     * name is both the asset name and the file name of the copy.
     */
    public void init(Context context, String name) {
        mContext = context;
        mName = name;
        initPath(false);
    }

    /**
     * Without newPath the file is where the settings say (a location chosen earlier) or else in the
     * app's database folder. With newPath it moves to the app's files folder, and the settings
     * remember that.
     */
    public void initPath(boolean newPath) {
        Preferences preferences = Preferences.getInstance();
        String location = preferences.getDbLocation();
        if (newPath) {
            // The absolute path is saved, so later starts without newPath keep finding the file in
            // the files folder.
            location = new File(mContext.getFilesDir(), mName).getAbsolutePath();
            preferences.setDbLocation(location);
            preferences.save();
        } else if (location == null || location.isEmpty()) {
            location = mContext.getDatabasePath(mName).getAbsolutePath();
        }
        mPath = location;
        CrashlyticsLogService.getInstance().log("DB path: " + mPath);
    }

    public void setNewPath() {
        initPath(true);
    }

    public String getDBAbsolutePath() {
        return mPath;
    }

    /**
     * Replaces the file with the asset; the database must be closed. Journal files left by the old
     * file are removed so they are not applied to the new one.
     */
    public void copyDataBase() throws IOException {
        CrashlyticsLogService.getInstance().log("copyDataBase: " + mPath);
        File dbFile = new File(mPath);
        File folder = dbFile.getParentFile();
        // getParentFile is null for a bare file name; then no folder is made.
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
            // delete on a missing file returns false and throws nothing, so absent journal files
            // are no error.
            new File(mPath + suffix).delete();
        }
        InputStream input = mContext.getAssets().open(mName);
        // FileOutputStream truncates an existing file, so the old copy is overwritten rather than
        // appended to.
        OutputStream output = new FileOutputStream(dbFile);
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read gives -1 at the end of the asset, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } finally {
            output.close();
            input.close();
        }
    }
}
