package king.james.bible.android.adapter.list.contents;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.adapter.holder.ContentsHolder;
import king.james.bible.android.utils.Preferences;

/**
 * Rows of the third page of the book contents: the titles of a chapter's readings, one per row in
 * the list layout, in the plain contents colour.
 */
public class Contents3BookFragmentAdapter extends ArrayAdapter<String> {

    private Preferences preferences;

    public Contents3BookFragmentAdapter(List<String> titles, Activity activity) {
        // The resource id is 0 because getView inflates its own rows.
        super(activity, 0, titles);
        preferences = Preferences.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(preferences.isNightMode() ?
                    R.layout.content_list_item_layout_n : R.layout.content_list_item_layout, parent, false);
        }
        // A new holder on each call looks the text view up again, since no holder is kept in a
        // tag.
        ContentsHolder holder = new ContentsHolder((RelativeLayout) itemView);
        // Titles may carry markup such as <i>; only their text is shown.
        holder.setText(Html.fromHtml(getItem(position)).toString(), getContext().getResources().getColorStateList(
                preferences.isNightMode() ? R.color.menu_text_color_n : R.color.dark_light_text));
        return itemView;
    }
}
