/*
 * Runs SearchItemHelper.find off the UI thread for the search model and parameters given at
 * construction. The resulting CChapterFind goes to the handler's onSuccess through BaseTask, and
 * any exception find throws goes to onError instead.
 */
package king.james.bible.android.task;

import android.content.Context;

import king.james.bible.android.db.book.search.SearchItemHelper;
import king.james.bible.android.db.book.search.SearchModel;
import king.james.bible.android.db.book.search.SearchParameterModel;
import king.james.bible.android.model.CChapterFind;

/**
 * Searches one chapter range of a book (one SearchModel) and returns it with the ids of the
 * comments found.
 */
public class SearchBookTask extends BaseTask<Void, Void, CChapterFind> {

    /**
     * A named subtype of the generic handler, so callers can implement it without writing out the
     * CChapterFind type argument.
     */
    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler<CChapterFind> {
    }

    private SearchModel searchModel;
    private SearchParameterModel parameters;

    public SearchBookTask(Context context, SearchModel searchModel, SearchParameterModel parameters, OnCallbackHandler onCallbackHandler) {
        super(context, onCallbackHandler);
        this.searchModel = searchModel;
        this.parameters = parameters;
    }

    @Override
    protected CChapterFind doExecute(Void... params) throws Exception {
        return SearchItemHelper.find(searchModel, parameters);
    }
}
