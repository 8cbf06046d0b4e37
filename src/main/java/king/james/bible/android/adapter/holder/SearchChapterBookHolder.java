/*
 * Binds one book search result row: a title and a count from a CChapterFind model.
 */
package king.james.bible.android.adapter.holder;

import android.view.View;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.model.CChapterFind;

/**
 * Row of the book search results: the book title and the number of readings found in it.
 */
public class SearchChapterBookHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

    private TextView titleTextView;
    private TextView countTextView;

    public SearchChapterBookHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void mapViews(View rootView) {
        titleTextView = (TextView) rootView.findViewById(R.id.chapter_find_title_text);
        countTextView = (TextView) rootView.findViewById(R.id.chapter_find_count_text);
    }

    @Override
    public void updateView(Object model) {
        // The adapter's getModel must return a CChapterFind here, or the cast throws.
        CChapterFind chapterFind = (CChapterFind) model;
        titleTextView.setText(chapterFind.getTitle());
        // Converted to a String because setText with an int would look the number up as a string
        // resource id.
        countTextView.setText(String.valueOf(chapterFind.getCount()));
    }
}
