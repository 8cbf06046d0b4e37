package king.james.bible.android.task;

import android.content.Context;

import java.util.List;

import king.james.bible.android.db.book.search.SearchChaptersHelper;
import king.james.bible.android.model.CChapterFind;

/**
 * Reads the root chapters (books) to search for a search mode, each with its sub chapter range.
 */
public class SearchChaptersTask extends BaseTask<Void, Void, List<CChapterFind>> {

    private int mode;

    public SearchChaptersTask(Context context, int mode, BaseTask.OnCallbackHandler<List<CChapterFind>> onCallbackHandler) {
        super(context, onCallbackHandler);
        this.mode = mode;
    }

    @Override
    protected List<CChapterFind> doExecute(Void... params) throws Exception {
        // The mode decides which root chapters are read; the list reaches onSuccess on the UI
        // thread.
        return SearchChaptersHelper.getCChapterFindList(mode);
    }
}
