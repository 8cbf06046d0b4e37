/*
 * Applies the SQL statements shipped in the `update.sqlite` asset to an already opened
 * `BibleDataBase`. `updateDbFile` gets all the lines from `readUpdateAssetsFile`, which first
 * probes that the asset opens, and runs them in file order. A missing or unreadable asset yields
 * no statements.
 */
package king.james.bible.android.db;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import king.james.bible.android.service.CrashlyticsLogService;

public class BibleDataBaseUpdater {

	private static BibleDataBaseUpdater instance;

	private BibleDataBaseUpdater() {
	}

	/**
	 * Lazily creates the one shared instance under a class lock.
	 */
	public static BibleDataBaseUpdater getInstance() {
		if (instance == null) {
			synchronized (BibleDataBaseUpdater.class) {
				if (instance == null) {
					instance = new BibleDataBaseUpdater();
				}
			}
		}
		return instance;
	}

	/**
	 * Only checks that the asset opens; the stream opened here is closed at once.
	 */
	public boolean isExistFileUpdate(Context mContext) {
		try {
			mContext.getAssets().open("update.sqlite").close();
			return true;
		} catch (IOException e) {
			CrashlyticsLogService.getInstance().log("isExistFileUpdate: Exception: \n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
			Log.e("", e.getMessage(), e);
		}
		return false;
	}

	// Reads the update asset line by line; each line is one SQL statement
	private List<String> readUpdateAssetsFile(Context mContext) {
		List<String> listUpdate = new ArrayList<String>();
		// A missing asset gives an empty list, so `updateDbFile` runs nothing.
		if (!isExistFileUpdate(mContext)) {
			return listUpdate;
		}

		InputStream inputStream = null;
		String sqlUpdate;
		try {
			inputStream = mContext.getAssets().open("update.sqlite");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			// Each line, blank ones included, becomes one statement, so a statement cannot span
			// lines.
			while ((sqlUpdate = bufferedReader.readLine()) != null) {
				listUpdate.add(sqlUpdate);
			}
			bufferedReader.close();
		} catch (Exception e) {
			CrashlyticsLogService.getInstance().log("readUpdateAssetsFile: Exception: \n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
			Log.e("", e.getMessage(), e);
		}

		return listUpdate;
	}

	/**
	 * `dataBase` must already be open; both callers in `BibleDataBaseHelper` open it just before
	 * this call.
	 */
	public void updateDbFile(BibleDataBase dataBase, Context mContext) {
		List<String> listUpdate = readUpdateAssetsFile(mContext);
		for (String sql : listUpdate) {
			CrashlyticsLogService.getInstance().log("updateDbFile: sql=" + sql);
			dataBase.updateDbFile(sql);
		}
	}
}
