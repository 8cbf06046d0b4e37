/*
 * Template ArrayAdapter for chapter lists. getView reuses a recycled row when one is given;
 * otherwise it asks onCreateView to inflate the layout that the subclass picks in getViewResId.
 * Every row, new or reused, is then handed to onBindView. modeGridList tells subclasses whether
 * items are shown as a grid or as a list.
 */
package king.james.bible.android.adapter.list.contents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.utils.Preferences;

public abstract class BaseContentsAdapter extends ArrayAdapter<ChapterShortNameAndMode> {

    protected boolean modeGridList = true;
    protected Preferences preferences = Preferences.getInstance();

    public BaseContentsAdapter(Context context, int layout, List<ChapterShortNameAndMode> objects, boolean modeGridList) {
        super(context, layout, objects);
        this.modeGridList = modeGridList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView leads to inflation, so a recycled row keeps its old layout and a
        // change in getViewResId reaches only newly created rows.
        View itemView = convertView;
        if (itemView == null) {
            itemView = onCreateView(parent, position);
        }
        onBindView(itemView, position);
        return itemView;
    }

    protected View onCreateView(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving attachment to the list itself.
        View view = LayoutInflater.from(getContext()).inflate(getViewResId(), parent, false);
        return view;
    }

    protected ColorStateList getColorStateList(int colorResId) {
        // Returns null when no context is attached, so callers may get a null color.
        return getContext() == null ? null : getContext().getResources().getColorStateList(colorResId);
    }

    protected abstract int getViewResId();

    protected abstract void onBindView(View itemView, int position);

}
