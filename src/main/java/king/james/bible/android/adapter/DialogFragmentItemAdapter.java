/*
 * Binds rows of a text cursor into dialog list items, styling each with the font, size and line
 * spacing held in Preferences. For each row, SimpleCursorAdapter first fills the from/to columns,
 * then bindView rebuilds the main text. Rows with head 0 get a numbered prefix and icon margins
 * scaled to the font size; rows with a nonzero head value keep their text as stored. Settings are
 * cached in fields at construction and refreshed by notifyDataSetChanged, so calling it is how a
 * settings change reaches the rows.
 */
package king.james.bible.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import king.james.bible.android.Constants;
import king.james.bible.android.R;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.view.MarkerTextView;
import king.james.bible.android.view.SizeImageLinearLayout;
import king.james.bible.android.view.SizeImageView;

public class DialogFragmentItemAdapter extends SimpleCursorAdapter {
    private static final String TAG = "MainFragmentItemAdapter";

    private int layout;
    private Context context;
    private final LayoutInflater inflater;
    private int textSizeSp = 0;
    private float lineSpacing = 0;
    private Typeface typeface = Typeface.SANS_SERIF;
    private Preferences preferences;
    private int text1ID;
    private int chapter = -1;
    private int subChapter = -1;
    private int iconsTopMargin;
    private TextView firstTextView;

    public int getChapter() {
        return chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public DialogFragmentItemAdapter(Activity context, int layout, Cursor c, String[] from,
                                     int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.layout = layout;
        textSizeSp = context.getResources().getInteger(R.integer.def_font_size);
        // The first target view id becomes text1, so the to array needs at least one entry.
        text1ID = to[0];
        // The resource stores spacing as a percentage, so 105 becomes 1.05. Both this value and
        // the font-size default are overwritten from Preferences a few lines below.
        lineSpacing = context.getResources().getInteger(R.integer.def_font_spacing) / 100f;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        preferences = Preferences.getInstance();
        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(layout, null);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        TextView text1 = (TextView) view.findViewById(text1ID);
        MarkerTextView text2 = (MarkerTextView) view.findViewById(R.id.item_text2);
        SizeImageLinearLayout textItemIcons = (SizeImageLinearLayout) view.findViewById(R.id.text_item_icons);
        setupTextSettings(text2);

        // SETTINGS FOR IMAGES
        SizeImageView bookmarkImage = (SizeImageView) view.findViewById(R.id.text_item_bookmark);
        bookmarkImage.setTextImageSize();
        SizeImageView noteImage = (SizeImageView) view.findViewById(R.id.text_item_note);
        noteImage.setTextImageSize();
        textItemIcons.setImageSize();

        int textIndex = cursor.getColumnIndexOrThrow("text");
        int headIndex = cursor.getColumnIndexOrThrow("head");
        int numIndex = cursor.getColumnIndexOrThrow("chapter_num");

        // These fields are overwritten on every bind, so they hold the values of whichever row was
        // bound last, not of a chosen row.
        chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        subChapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        SpannableString text;
        // Only the first row is parsed as HTML at this point. The last row gets an extra <br>
        // appended.
        if (cursor.getPosition() == 0) {
            text = new SpannableString(Html.fromHtml(cursor.getString(textIndex) + (cursor.getPosition() == cursor.getCount() - 1 ? "<br>" : "")));
        } else {
            text = new SpannableString(cursor.getString(textIndex) + (cursor.getPosition() == cursor.getCount() - 1 ? "<br>" : ""));
        }

        text2.setup(0, 0, 0, 0);
        bookmarkImage.setTextImageSize();
        // Rows with head 0 get a prefix made from the cursor's position value: bold and coloured
        // in day mode, plain in night mode. The first row also gets a leading <br>. text1 stays
        // visible but is shrunk to 1sp and emptied.
        if (cursor.getInt(headIndex) == 0) {
            view.setTag(false);
            text2.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            text1.setVisibility(View.VISIBLE);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);
            text1.setText("");

            if (preferences.isNightMode()) {
                text = new SpannableString(Html.fromHtml((cursor.getPosition() == 0 ? "<br>" : "") + position + "  " + text));
            } else {
                text = new SpannableString(Html.fromHtml((cursor.getPosition() == 0 ? "<br>" : "") + "<b><font color='#bf360c'>" + position + "</font></b>" + "  " + text));
            }

            RelativeLayout.LayoutParams iconsLayoutParams = (RelativeLayout.LayoutParams) textItemIcons
                    .getLayoutParams();
            // The float result is truncated to whole dp before density converts it to pixels.
            iconsTopMargin = (int) (Constants.ICONS_TOP_MARGIN_DEFAULT * textSizeSp / context.getResources().getInteger(R.integer.def_font_size));

            iconsLayoutParams.topMargin = (int) (iconsTopMargin * context.getResources().getDisplayMetrics().density);
            textItemIcons.setLayoutParams(iconsLayoutParams);
            textItemIcons.requestLayout();
        }
        text2.setText(text);
    }

    private void setupTextSettings(TextView tv) {
        tv.setTypeface(typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tv.setLineSpacing(0, lineSpacing);
    }

    @Override
    public void notifyDataSetChanged() {
        // Settings are reloaded before super, because super makes the list rebind its rows and
        // bindView reads these fields.
        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        super.notifyDataSetChanged();
    }

}
