package king.james.bible.android.adapter.holder;

import android.content.res.ColorStateList;
import android.widget.RelativeLayout;
import android.widget.TextView;

import king.james.bible.android.R;

/**
 * Row of the contents list or grid: one text, coloured by the chapter's mode.
 */
public class ContentsHolder {

    private TextView textView;

    /**
     * The text view is looked up per holder. The adapter builds a new holder on every getView.
     */
    public ContentsHolder(RelativeLayout itemView) {
        textView = (TextView) itemView.findViewById(R.id.content_item_text);
    }

    /**
     * A null colour (an unmapped mode) leaves the text colour as it is.
     */
    public void setText(String text, ColorStateList color) {
        textView.setText(text);
        if (color != null) {
            textView.setTextColor(color);
        }
    }
}
