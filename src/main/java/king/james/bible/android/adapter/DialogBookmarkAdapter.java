/*
 * Shows bookmark dialog items as a list with one title per row. Each row uses a dark or light
 * layout according to the night-mode preference.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.model.BookmarkDialogItem;
import king.james.bible.android.utils.Preferences;

public class DialogBookmarkAdapter extends ArrayAdapter<BookmarkDialogItem> {

    private Context mContext;
    private Preferences preferences;

    public DialogBookmarkAdapter(Context context, int resource, BookmarkDialogItem[] objects) {
        super(context, resource, objects);
        mContext = context;
        preferences = Preferences.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated. A recycled convertView keeps the layout chosen when it was
        // made, so a night-mode switch shows only on rows inflated afterwards.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(preferences.isNightMode() ? R.layout.item_bookmark_dialog_n : R.layout.item_bookmark_dialog, parent, false);
        }

        BookmarkDialogItem book = getItem(position);

        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        txtTitle.setText(book.getTitle());

        return convertView;
    }
}
