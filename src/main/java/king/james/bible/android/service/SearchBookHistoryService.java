package king.james.bible.android.service;

/**
 * History of the book searches: the same as the Bible history, kept in its own preferences file.
 */
public class SearchBookHistoryService extends SearchHistoryService {

    /**
     * Must differ from SearchHistoryService's name, or both histories would share one preferences
     * file.
     */
    private static final String PREFS_NAME = "search_book_history";

    private static SearchBookHistoryService INSTANCE;

    /**
     * Only getInstance creates it. init must still be called with a Context before restore or
     * save.
     */
    private SearchBookHistoryService() {
    }

    public static SearchBookHistoryService getInstance() {
        if (INSTANCE == null) {
            synchronized (SearchBookHistoryService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SearchBookHistoryService();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    protected String getPrefsName() {
        return PREFS_NAME;
    }
}
