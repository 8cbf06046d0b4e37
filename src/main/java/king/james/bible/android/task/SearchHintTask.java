/*
 * Looks up saved search entries for a query in the task's background step, picking the store by
 * app mode. The mode is read once in the constructor, so a mode change after the task is built is
 * not seen by it; doExecute uses only the first parameter as the query.
 */
package king.james.bible.android.task;

import android.content.Context;

import java.util.List;

import king.james.bible.android.model.SearchText;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.service.SearchHistoryService;
import king.james.bible.android.utils.Preferences;

public class SearchHintTask extends BaseTask<String, Void, List<SearchText>> {

  public interface OnCallbackHandler extends BaseTask.OnCallbackHandler<List<SearchText>> {}


  private Preferences.AppMode appMode;

  public SearchHintTask(Context context, BaseTask.OnCallbackHandler<List<SearchText>> onCallbackHandler) {
    super(context, onCallbackHandler);
    appMode = Preferences.getInstance().getAppMode();
  }

  @Override
  protected List<SearchText> doExecute(String... params) throws Exception {
    // Only params[0] is read; calling with no parameters throws ArrayIndexOutOfBoundsException.
    final String searchText = params[0];
    List<SearchText> searchTextList;
    if (appMode == Preferences.AppMode.BIBLE) {
      searchTextList = SearchHistoryService.getInstance().search(searchText);
    } else {
      searchTextList = SearchBookHistoryService.getInstance().search(searchText);
    }
    return searchTextList;
  }


}
