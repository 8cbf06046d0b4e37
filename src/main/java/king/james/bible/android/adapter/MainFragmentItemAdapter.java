/*
 * Turns cursor rows of verses and headings into list rows, hiding a leading block of rows.
 * getCount subtracts startPosition and bindView moves the cursor forward by the same amount, so
 * list position p shows database row startPosition + p. Text size, line spacing and typeface are
 * read from the Preferences singleton in the constructor and again in notifyDataSetChanged, and
 * every bind uses them. The "head" column selects the row style: 0 for a verse with a number
 * prefix, highlight, selection and menu button, and 1 or 2 for a bold or italic heading. The
 * caller's selectedSet and the public menuItem decide which verses get the selection background
 * and which one shows its menu button.
 */
package king.james.bible.android.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Set;

import king.james.bible.android.Constants;
import king.james.bible.android.R;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.CustomFontsLoader;
import king.james.bible.android.utils.MyLeadingMarginSpan2;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.SettingsTextUtil;
import king.james.bible.android.view.MarkerTextView;
import king.james.bible.android.view.SizeImageLinearLayout;
import king.james.bible.android.view.SizeImageView;

@SuppressWarnings("deprecation")
public class MainFragmentItemAdapter extends SimpleCursorAdapter {
    private static final String TAG = MainFragmentItemAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private Preferences preferences;
    private int leftMargin = 0;
    private int textSizeSp = 0;
    private int chapterSizeSp = 64;
    private int chapterBottomMargin = -18;
    private int chapterTopMargin = -5;
    private int iconsTopMargin;
    private float lineSpacing = 0.0f;
    private Typeface typeface = Typeface.SANS_SERIF;
    private int layout;
    private int widthChapter;
    /**
     * Verse positions the user has selected. The set is held by reference, so changes the caller
     * makes appear on the next bind. An empty set turns off both the selection background and the
     * menu button.
     */
    private Set<Integer> selectedSet;
    private int text1ID;
    private Context context;
    private View.OnClickListener listener;
    /**
     * Position of the verse whose row shows the menu button. It only has an effect while
     * selectedSet is non-empty, and null hides the button on every row.
     */
    public Integer menuItem = null;
    /**
     * When true, verse 1 loses its number prefix and its chapter number is drawn large in text1,
     * with the verse text indented beside it.
     */
    private boolean showBig = true;

    /**
     * Count of leading cursor rows that the list never shows.
     */
    private int startPosition = 0;

    private int textSizeSpMin = 0;
    private int textSizeSpMax = 0;
    /**
     * Base menu button size in pixels from the button_size dimension, scaled up on tablets by
     * updateSizeButton.
     */
    private int correctSizeDefault= 0;
    /**
     * One third of the font size range, using integer division. For example, a max of 30 and a min
     * of 12 give 6.
     */
    private int oneCutSizeSp = 0;

    /**
     * Picks the day or night row layout and binds the "position" column to item_text1. The cursor
     * starts as null.
     */
    public static MainFragmentItemAdapter create(Fragment context, boolean forNightMode, Set<Integer> selected) {
        int id;
        if (forNightMode)
            id = R.layout.text_item_layout_n;
        else
            id = R.layout.text_item_layout;
        return new MainFragmentItemAdapter(context, id, null,
                new String[]{"position"}, new int[]{R.id.item_text1}, 0, selected);
    }

    /**
     * The fragment must implement View.OnClickListener, or the cast below throws
     * ClassCastException. Text size and spacing are first read from resource defaults and are then
     * replaced by the saved preferences.
     */
    public MainFragmentItemAdapter(Fragment context, int layout, Cursor c, String[] from, int[] to, int flags, Set<Integer> selected) {
        super(context.getActivity(), layout, c, from, to, flags);
        this.layout = layout;
        textSizeSp = context.getActivity().getResources().getInteger(R.integer.def_font_size);
        showBig = false;
        selectedSet = selected;
        text1ID = to[0];
        lineSpacing = context.getActivity().getApplicationContext().getResources().getInteger(R.integer.def_font_spacing) / 100f;
        listener = (View.OnClickListener) context;
        this.context = context.getActivity();
        inflater = LayoutInflater.from(this.context);
        preferences = Preferences.getInstance();
        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        textSizeSpMax = context.getActivity().getResources().getInteger(R.integer.max_font_size);
        textSizeSpMin = context.getActivity().getResources().getInteger(R.integer.min_font_size);
        correctSizeDefault = context.getActivity().getResources().getDimensionPixelSize(R.dimen.button_size);
        oneCutSizeSp = (textSizeSpMax - textSizeSpMin) / 3;
    }

    /**
     * Read by getCount and bindView, so a new value applies the next time the list asks for its
     * count and binds rows.
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the views are not attached here. bindView sets every
        // per-row layout value it relies on.
        return inflater.inflate(layout, null);

    }

    // On tablets the menu button grows in three steps as the text size approaches the maximum
    private void updateSizeButton(Button menuButton){
        if(ScreenUtil.getInstance().isTablet()) {
            double correctSize = correctSizeDefault;
            // With a max of 30, a min of 12 and a step of 6: text size 14 leaves 16 > 12, so the
            // size is 1x. Size 22 leaves 8 > 6, so it is 1.5x. Size 26 leaves 4, so it is 2x.
            if (textSizeSpMax - textSizeSp > oneCutSizeSp * 2)
                correctSize *= 1;
            else if (textSizeSpMax - textSizeSp > oneCutSizeSp)
                correctSize *= 1.5;
            else
                correctSize *= 2;

            ViewGroup.LayoutParams layoutParams = menuButton.getLayoutParams();
            layoutParams.width = (int) correctSize;
            layoutParams.height = (int) correctSize;
            menuButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getCount() {
        int itemCount = 0;
        try {
            // For example, 50 rows with startPosition 10 gives 40 list rows. If a
            // NullPointerException is thrown, it is logged and 0 is returned.
            int size = super.getCount();
            return size - startPosition;
        } catch (java.lang.NullPointerException e) {
            Log.e("", e.getMessage(), e);
        }
        return itemCount;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows before startPosition are skipped
        int realPosition = startPosition + cursor.getPosition();
        // After this move, cursor.getPosition() reports the real row. The last-row test that
        // appends "<br>" therefore checks the true final row.
        cursor.moveToPosition(realPosition);
        super.bindView(view, context, cursor);
        TextView text1 = (TextView) view.findViewById(text1ID);
        MarkerTextView text2 = (MarkerTextView) view.findViewById(R.id.item_text2);
        SizeImageLinearLayout textItemIcons = (SizeImageLinearLayout) view.findViewById(R.id.text_item_icons);
        setupTextSettings(text2);
        SizeImageView bookmarkImage = (SizeImageView) view.findViewById(R.id.text_item_bookmark);
        bookmarkImage.setTextImageSize();
        SizeImageView noteImage = (SizeImageView) view.findViewById(R.id.text_item_note);
        noteImage.setTextImageSize();
        textItemIcons.setImageSize();
        boolean isNight = preferences.isNightMode();
        Button menuButton = (Button) view.findViewById(R.id.text_item_menu_button);
        menuButton.setOnClickListener(listener);
        updateSizeButton(menuButton);
        String textItem = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        int head = cursor.getInt(cursor.getColumnIndexOrThrow("head"));
        int ch_num = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
        // The bookmark icon shows whenever the bookmark column holds any non-null value.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("bookmark"))) {
            bookmarkImage.setVisibility(View.VISIBLE);
        } else {
            bookmarkImage.setVisibility(View.GONE);
        }
        String note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
        noteImage.setVisibility(View.GONE);
        if (note != null && !note.isEmpty())
            noteImage.setVisibility(View.VISIBLE);
        // The note icon gets a top margin only when both icons show; otherwise it is cleared, as a
        // recycled view keeps the margin of its previous row.
        if (noteImage.getVisibility() == View.VISIBLE && bookmarkImage.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) noteImage.getLayoutParams();
            lParams.setMargins(0, 5, 0, 0);
            noteImage.setLayoutParams(lParams);
        } else {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) noteImage.getLayoutParams();
            lParams.setMargins(0, 0, 0, 0);
            noteImage.setLayoutParams(lParams);
        }
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        int highlightStyle = cursor.getInt(cursor.getColumnIndexOrThrow("highlight"));
        // Length of the verse number prefix plus its separator; the first verse has none when its
        // chapter number is shown big instead
        int positionLengh = (position == 1 && showBig) ? 0 : String.valueOf(position).length() + 1;
        String textDB = SettingsTextUtil.getInstance().prepareText(preferences, textItem);
        // The extra "<br>" is added only on the cursor's final row, before any HTML parsing.
        SpannableString text = new SpannableString(textDB + ((cursor.getPosition() == cursor.getCount() - 1) ? "<br>" : ""));
        int indentLines = 0;
        int paraIndent = 0;
        // Resets the marker view with zeros. A recycled row then carries no highlight unless the
        // highlight switch below calls setup again.
        text2.setup(indentLines, paraIndent, paraIndent, indentLines);
        bookmarkImage.setTextImageSize();
        switch (head) {
            case 0:
                // The tag marks the row as a verse (false) or a heading (true).
                view.setTag(false);
                text2.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
                text2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                if (position == 1 && showBig) {
                    text2.setTag(0);
                    String strCh = "" + ch_num;
                    text1.setText(strCh);
                    // The chapter number, its margins and the icon margin all scale with the text
                    // size relative to def_font_size. At twice the default size, each is twice its
                    // Constants default.
                    chapterSizeSp = (int) ((textSizeSp * Constants.CHAPTER_SIZE_DEFAULT) / context.getResources().getInteger(R.integer.def_font_size));
                    chapterBottomMargin = (int) ((textSizeSp * Constants.CHAPTER_BOTTOM_MARGIN_DEFAULT) / context.getResources().getInteger(R.integer.def_font_size));
                    chapterTopMargin = (int) ((textSizeSp * Constants.CHAPTER_TOP_MARGIN_DEFAULT) / context.getResources().getInteger(R.integer.def_font_size));
                    text1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, chapterSizeSp);
                    text1.setTypeface(CustomFontsLoader.getTypeface(context, 1));
                    text1.requestLayout();
                    text1.invalidate();
                    text1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    widthChapter = text1.getMeasuredWidth();
                    LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) text1.getLayoutParams();
                    // Margins are kept in dp and converted to pixels with the screen density.
                    par.bottomMargin = (int) (chapterBottomMargin * context.getResources().getDisplayMetrics().density);
                    par.topMargin = (int) (chapterTopMargin * context.getResources().getDisplayMetrics().density);
                    text1.setLayoutParams(par);
                    text1.requestLayout();
                    text1.invalidate();
                    // The verse text starts 10dp to the right of the measured chapter number.
                    leftMargin = widthChapter + (int) AppUtils.convertDpToPixel(10, context);
                    // Number of text lines indented beside the large chapter number
                    indentLines = (int) (chapterSizeSp / (textSizeSp * lineSpacing));
                    if (indentLines == 0)
                        indentLines = 1;
                    text.setSpan(new MyLeadingMarginSpan2(indentLines, leftMargin), 0, text.length(), 0);
                } else {
                    text1.setVisibility(View.VISIBLE);
                    // text1 stays visible but holds no text at 1sp, so it takes almost no space.
                    text1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 1f);
                    text1.setText("");
                    // Builds the bold verse number prefix in a night or day color. Parsing the
                    // HTML also turns a trailing "<br>" into a line break.
                    text = new SpannableString(Html.fromHtml("<b><font color='" + ((isNight) ? "#FFBFBFBF" : "#bf360c") + "'>" + position + "</font></b>  " + text));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textItemIcons.getLayoutParams();
                    iconsTopMargin = (int) ((textSizeSp * Constants.ICONS_TOP_MARGIN_DEFAULT) / context.getResources().getInteger(R.integer.def_font_size));
                    layoutParams.topMargin = (int) (iconsTopMargin * context.getResources().getDisplayMetrics().density);
                    textItemIcons.setLayoutParams(layoutParams);
                    textItemIcons.requestLayout();
                }
                break;
            case 1:
            case 2:
                double textSizeCoefficient = 0;
                int textStyle = 0;
                // Level 1 headings are bold at 1.22x and level 2 headings are italic at 1.06x.
                // Text size 20 becomes 24 or 21 after the int cast, and any other head value
                // leaves the coefficient at 0.
                if (head == 1) {
                    textSizeCoefficient = 1.22;
                    textStyle = Typeface.BOLD;
                }
                if (head == 2) {
                    textSizeCoefficient = 1.06;
                    textStyle = Typeface.ITALIC;
                }
                view.setTag(true);
                // A heading has no menu button; a recycled verse view may still show one.
                menuButton.setVisibility(View.GONE);
                text1.setVisibility(View.VISIBLE);
                text1.setText("");
                text1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 1f);
                text2.setGravity(Gravity.CENTER);
                text2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, (int) (textSizeSp * textSizeCoefficient));
                text2.setTextColor(isNight ? context.getResources().getColor(R.color.main_text_color_n) :
                        context.getResources().getColor(R.color.main_text_color));
                text.setSpan(new StyleSpan(textStyle), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        if (head == 0) {
            // Its alpha is 0, so this background span covers the whole text without adding visible
            // color.
            text.setSpan(new BackgroundColorSpan(0x00ffffff), 0, text.length()
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int highlightColor = 0;
            // For normal verses this measures the pixel width of the number prefix, which tells
            // setup where the first line's text starts.
            float first_line_leftMargin = (position == 1 && showBig) ? leftMargin :
                    text2.getPaint().measureText(text, 0, positionLengh);
            // Styles 1 to 4 pick a day or night highlight color and style 5 underlines the text
            // after the prefix. Any other value leaves no highlight.
            switch (highlightStyle) {
                case 0:
                    highlightColor = 0;
                    break;
                case 1:
                    highlightColor = isNight ? R.color.highlight_color1_n : R.color.highlight_color1;
                    break;
                case 2:
                    highlightColor = isNight ? R.color.highlight_color2_n : R.color.highlight_color2;
                    break;
                case 3:
                    highlightColor = isNight ? R.color.highlight_color3_n : R.color.highlight_color3;
                    break;
                case 4:
                    highlightColor = isNight ? R.color.highlight_color4_n : R.color.highlight_color4;
                    break;
                case 5:
                    text.setSpan(new UnderlineSpan(), positionLengh, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    highlightColor = 0;
                    break;
            }
            // Setup is called again only when a color was chosen, passing the color, the
            // first-line offset, the line height in sp and the indent line count.
            if (highlightColor != 0)
                text2.setup(context.getResources().getColor(highlightColor), first_line_leftMargin,
                        textSizeSp * lineSpacing, indentLines);
            if (!selectedSet.isEmpty()) {
                if (selectedSet.contains(position)) {
                    text.setSpan(new BackgroundColorSpan(context.getResources().getColor(isNight ? R.color.selected_item_text_n : R.color.selected_item_text)),
                            positionLengh, text.length()
                            , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            // Exactly one verse, the one matching menuItem, shows the menu button, and only while
            // something is selected.
            if (!selectedSet.isEmpty() && menuItem != null) {
                if (menuItem.intValue() == position) {
                    menuButton.setVisibility(View.VISIBLE);
                } else {
                    menuButton.setVisibility(View.GONE);
                }
            } else {
                menuButton.setVisibility(View.GONE);
            }
        }
        // The text is set last so that every span added above is included.
        text2.setText(text);
    }

    private void setupTextSettings(TextView tv) {
        // The typeface is replaced only when it differs. The size is set again, and line spacing
        // uses the saved multiplier with no extra pixels.
        if (tv.getTypeface() != typeface)
            tv.setTypeface(typeface);
        if (tv.getTextSize() != textSizeSp)
            tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tv.setLineSpacing(0, lineSpacing);
    }

    @Override
    public void notifyDataSetChanged() {
        // Preferences are reloaded before super, because super triggers the rebinds that read
        // these fields.
        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        super.notifyDataSetChanged();
    }
}
