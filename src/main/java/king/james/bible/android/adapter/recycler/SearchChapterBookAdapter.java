/*
 * RecyclerView adapter for chapter search results. It stores the result list, and the base
 * adapter, given the click listener, drives creation and binding through doCreateViewHolder and
 * getModel. The row layout is fixed at construction from the restored night-mode preference.
 */
package king.james.bible.android.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.adapter.holder.SearchChapterBookHolder;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.utils.Preferences;

public class SearchChapterBookAdapter extends BaseRecyclerViewAdapter {

    private List<CChapterFind> models;
    private int layout;
    private Preferences preferences = Preferences.getInstance();

    public SearchChapterBookAdapter(List<CChapterFind> models, BaseRecyclerViewAdapter.OnItemClickListener listener) {
        super(listener);
        this.models = models;
        // restore reloads the stored preferences before the night flag is read, so the layout
        // matches the saved theme; a later theme change needs a new adapter.
        preferences.restore();
        layout = preferences.isNightMode() ? R.layout.item_chapter_find_n : R.layout.item_chapter_find;
    }

    @Override
    protected SearchChapterBookHolder doCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        SearchChapterBookHolder holder = new SearchChapterBookHolder(v);
        return holder;
    }

    @Override
    public Object getModel(int pos) {
        // Throws if pos falls outside the list; valid positions run from 0 to getItemCount minus
        // one.
        return models.get(pos);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewAdapter.BaseViewHolder holder, int position) {
        // Binding is left entirely to the base adapter.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The list reference passed in is stored as is, so changes to it by the caller show up
        // here once the adapter is notified.
        return models.size();
    }

}
