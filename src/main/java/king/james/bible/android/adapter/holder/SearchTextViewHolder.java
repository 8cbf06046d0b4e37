package king.james.bible.android.adapter.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.Constants;
import king.james.bible.android.model.SearchText;
import king.james.bible.android.task.SearchHintTask;

/**
 * Offers earlier searches as hints under the search field, once SEARCH_MIN_LEN_HINT characters are
 * typed. Each change of the text looks up the history on a SearchHintTask; picking a hint puts it
 * in the field and runs the search.
 */
public class SearchTextViewHolder implements TextWatcher, AdapterView.OnItemClickListener {

    private AutoCompleteTextView mSearchEdit;
    private SearchItemSelectHandler mSearchItemSelectHandler;
    private HintAdapter mAdapter;
    private SearchHintTask mSearchHintTask;

    public SearchTextViewHolder(AutoCompleteTextView searchEdit, SearchItemSelectHandler searchItemSelectHandler) {
        this.mSearchEdit = searchEdit;
        this.mSearchItemSelectHandler = searchItemSelectHandler;
        mAdapter = new HintAdapter();
        // This threshold is what enoughToFilter() checks in showHints.
        mSearchEdit.setThreshold(Constants.SEARCH_MIN_LEN_HINT);
        mSearchEdit.setAdapter(mAdapter);
        mSearchEdit.setOnItemClickListener(this);
        mSearchEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This also runs when a picked hint is put into the field; onItemClick cancels that
        // lookup.
        loadHints(s.toString());
    }

    private void loadHints(final String text) {
        // Only the newest lookup may fill the list.
        if (mSearchHintTask != null) {
            // An older lookup that finished later would otherwise overwrite the hints for the
            // newer text.
            mSearchHintTask.cancel(true);
        }
        mSearchHintTask = new SearchHintTask(mSearchEdit.getContext(), new SearchHintTask.OnCallbackHandler() {
            @Override
            public void onSuccess(List<SearchText> result) {
                // Each task keeps the text it ran for, so the hints are compared with that text
                // and not the current one.
                showHints(text, result);
            }

            @Override
            public void onError(Exception exception) {
            }
        });
        mSearchHintTask.executeAsyncTask(text);
    }

    private void showHints(String text, List<SearchText> result) {
        // A hint equal to the typed text adds nothing, so it is left out.
        List<String> hints = new ArrayList<>();
        for (SearchText searchText : result) {
            // The hint is compared with the trimmed typed text, ignoring case.
            if (!searchText.getText().equalsIgnoreCase(text.trim())) {
                hints.add(searchText.getText());
            }
        }
        mAdapter.setHints(hints);
        if (hints.isEmpty() || text.trim().isEmpty() || !mSearchEdit.enoughToFilter()) {
            mSearchEdit.dismissDropDown();
        } else if (mSearchEdit.hasFocus() && mSearchEdit.getWindowToken() != null) {
            mSearchEdit.showDropDown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The field already holds the picked hint. The lookup started by that change is dropped,
        // so the list does not open again over the results.
        if (mSearchHintTask != null) {
            mSearchHintTask.cancel(true);
            mSearchHintTask = null;
        }
        mSearchEdit.setSelection(mSearchEdit.length());
        mSearchEdit.dismissDropDown();
        mSearchItemSelectHandler.makeSearchBySelectItem();
    }

    /**
     * The hints are already matched by the history service, so the filter passes them all.
     */
    private class HintAdapter extends ArrayAdapter<String> {

        private List<String> mHints = new ArrayList<>();

        HintAdapter() {
            super(mSearchEdit.getContext(), android.R.layout.simple_dropdown_item_1line);
        }

        void setHints(List<String> hints) {
            // The filter counts this list, so it must point at the same list the adapter shows.
            mHints = hints;
            clear();
            addAll(hints);
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // The filter only reports how many hints there are; the hint list itself is
                    // set by setHints.
                    results.count = mHints.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    notifyDataSetChanged();
                }
            };
        }
    }
}
