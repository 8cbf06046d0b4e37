package king.james.bible.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.Constants;
import king.james.bible.android.model.SearchText;

/**
 * History of the Bible searches, newest first, kept in SharedPreferences as a JSON array of
 * strings. restore reads it back, save writes it; addSearch changes only the copy in memory.
 */
public class SearchHistoryService {

    private static final String PREFS_NAME = "search_history";
    private static final String KEY_HISTORY = "history";

    private static SearchHistoryService INSTANCE;

    private Context mContext;
    private List<String> mHistory = new ArrayList<>();

    protected SearchHistoryService() {
    }

    public static SearchHistoryService getInstance() {
        if (INSTANCE == null) {
            synchronized (SearchHistoryService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SearchHistoryService();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Called once from Application; loads the saved history.
     */
    public void init(Context context) {
        mContext = context;
        // restore and save use mContext, so neither works before init.
        restore();
    }

    /**
     * Name of the preferences file; the book history uses its own.
     */
    protected String getPrefsName() {
        return PREFS_NAME;
    }

    /**
     * Synchronized with the other methods, since the hint task reads mHistory on its own thread.
     */
    public synchronized void restore() {
        // The list is replaced first. A missing key leaves the history empty, and a malformed
        // array keeps only the entries read before the error.
        mHistory = new ArrayList<>();
        SharedPreferences pref = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        String json = pref.getString(KEY_HISTORY, null);
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                mHistory.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e("", e.getMessage(), e);
        }
    }

    public synchronized void save() {
        JSONArray array = new JSONArray();
        for (String text : mHistory) {
            array.put(text);
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        editor.putString(KEY_HISTORY, array.toString());
        // commit writes synchronously, blocking the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Puts the text first; an equal earlier entry (ignoring case) is removed, so each search is
     * kept once.
     */
    public synchronized void addSearch(String text) {
        // Walks backwards, so a removal does not shift entries still to be checked.
        for (int i = mHistory.size() - 1; i >= 0; i--) {
            if (mHistory.get(i).equalsIgnoreCase(text)) {
                mHistory.remove(i);
            }
        }
        mHistory.add(0, text);
        // Drops the oldest entries from the end. With a maximum of 10, for example, an 11th search
        // removes the oldest one.
        while (mHistory.size() > Constants.SEARCH_HISTORY_MAX_LEN) {
            mHistory.remove(mHistory.size() - 1);
        }
    }

    /**
     * The newest search, or "" when there is none.
     */
    public synchronized String getLastSearch() {
        return mHistory.isEmpty() ? "" : mHistory.get(0);
    }

    /**
     * Saved searches containing the text, ignoring case, newest first. Runs on the hint task's
     * thread.
     */
    public synchronized List<SearchText> search(String text) {
        List<SearchText> result = new ArrayList<>();
        // Only the query is trimmed; entries are matched as stored. A query that trims to nothing
        // matches every entry.
        String lower = text.trim().toLowerCase();
        for (String item : mHistory) {
            if (item.toLowerCase().contains(lower)) {
                result.add(new SearchText(item));
            }
        }
        return result;
    }
}
