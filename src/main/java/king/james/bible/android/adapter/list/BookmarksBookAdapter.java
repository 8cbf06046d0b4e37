/*
 * Adapter over a list of BookmarkBook models, inflating a day or night row layout and reusing
 * recycled rows. Each bind passes the row its delete text and handler, fills it from the model,
 * and then sets its highlight colour or clears it. The list passed to the constructor is the one
 * read on every call, so changes to it show after notifyDataSetChanged.
 */
package king.james.bible.android.adapter.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.fragment.span.bookspan.DeleteHandler;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.utils.BitmapUtil;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

/**
 * Rows of the book bookmarks, notes and highlights lists, one BookmarksBookRelativeLayout per
 * BookmarkBook. Built off the UI thread, so rows are only inflated in getView.
 */
public class BookmarksBookAdapter extends BaseAdapter {

    private Activity mActivity;

    private List<BookmarkBook> mModels;

    private int mDeleteTextResId;

    private DeleteHandler mDeleteHandler;

    private Preferences mPreferences;

    public BookmarksBookAdapter(Activity activity, List<BookmarkBook> models, int deleteTextResId,
                                DeleteHandler deleteHandler) {
        mActivity = activity;
        mModels = models;
        mDeleteTextResId = deleteTextResId;
        mDeleteHandler = deleteHandler;
        mPreferences = Preferences.getInstance();
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    public BookmarkBook getModel(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the BookSpan's database id, not the list position.
        return mModels.get(position).getBookSpan().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarksBookRelativeLayout view = (BookmarksBookRelativeLayout) convertView;
        if (view == null) {
            // Night mode is read when a row is inflated, so rows made before a mode change keep
            // their old layout until the list is rebuilt.
            view = (BookmarksBookRelativeLayout) LayoutInflater.from(mActivity).inflate(mPreferences.isNightMode() ?
                    R.layout.bookmarks_book_item_layout_n : R.layout.bookmarks_book_item_layout, parent, false);
        }
        BookmarkBook model = mModels.get(position);
        // Set on every bind, not only on inflate, because a recycled row comes with whatever an
        // earlier model set.
        view.setDeleteText(mDeleteTextResId);
        view.setDeleteHandler(mDeleteHandler);
        view.updateView(model);
        // A colour highlight is drawn behind the text; every other row is set to no colour, so a
        // recycled row loses a colour it had.
        BookSpanType type = model.getBookSpan().getBookSpanType();
        if (BookSpanType.isColor(type)) {
            view.setup(BitmapUtil.getInstance().getColor(type),
                    mPreferences.getTextSize() * mPreferences.getSpacing(), 0);
        } else {
            view.setup(0, 0, 0);
        }
        return view;
    }
}
