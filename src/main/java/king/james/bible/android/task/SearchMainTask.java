package king.james.bible.android.task;

import android.content.Context;

import java.util.Set;

import king.james.bible.android.db.BibleDataBase;

/**
 * Starts a book search off the UI thread. The search itself runs in the database's find helper,
 * which reports through UpdateListProgressEvent and UpdateProgressEvent tagged with unicId.
 */
public class SearchMainTask extends BaseTask<Void, Void, Void> {

    private String searchText;
    private boolean exactPhrase;
    private boolean searchTitle;
    private Set<Long> selectedChapters;
    private int mode;
    private long unicId;

    public SearchMainTask(Context context, String searchText, boolean exactPhrase, boolean searchTitle, Set<Long> selectedChapters, int mode, long unicId, BaseTask.OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
        this.searchTitle = searchTitle;
        this.selectedChapters = selectedChapters;
        this.mode = mode;
        this.unicId = unicId;
    }

    @Override
    protected Void doExecute(Void... params) throws Exception {
        // The return value is not kept. Callers get results only through the events; onSuccess
        // gets null once the search has finished.
        BibleDataBase.getInstance().getFindCursorItemChapter(selectedChapters, mode, searchText, exactPhrase, searchTitle, unicId);
        return null;
    }
}
