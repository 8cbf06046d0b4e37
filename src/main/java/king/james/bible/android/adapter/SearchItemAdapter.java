/*
 * Binds search result rows, each showing a bold "Book chapter:verse" reference followed by the
 * verse text with the search words emphasized. When the database has a normalized text column,
 * each word is matched in that normalized copy and the emphasis is applied to the displayed text.
 * Otherwise the displayed text is searched directly. Text settings come from the Preferences
 * singleton at construction. setSearchText replaces the word list, which the next bind uses.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.SettingsTextUtil;

@SuppressWarnings("deprecation")
public class SearchItemAdapter extends SimpleCursorAdapter {
    private static final String TAG = "SearchItemAdapter";
    private final LayoutInflater inflater;
    private int textSizeSp = 0;
    private int chapterSizeSp = 64;
    private float lineSpacing = 0.0f;
    private Typeface typeface = Typeface.SANS_SERIF;
    /**
     * Maps a chapter_id to the book name shown in the reference. A missing id shows an empty name.
     */
    private Map<Integer, String> mChapterNameMap;
    private int layout;
    private int text1ID;
    private String searchText;
    /**
     * Terms to emphasize: the search text split on single spaces, or the whole phrase for an exact
     * search.
     */
    private String[] words;
    private Preferences preferences;

    /**
     * Chooses the day or night search row layout and passes everything else to the constructor.
     */
    public static SearchItemAdapter create(Context context, boolean forNightMode, Map<Integer, String> chapterNameMap, Cursor c, final String[] from, final int[] to, int flags, String searchText) {
        int id;
        if (forNightMode)
            id = R.layout.search_item_layout_n;
        else
            id = R.layout.search_item_layout;
        return new SearchItemAdapter(context, chapterNameMap, id, c,
                from, to, flags, searchText);
    }


    /**
     * searchText must not be null, because it is split here. Resource defaults for size and
     * spacing are replaced by the saved preferences.
     */
    public SearchItemAdapter(Context context, Map<Integer, String> chapterNameMap, int layout, Cursor c, String[] from, int[] to, int flags, String searchText) {
        super(context, layout, c, from, to, flags);
        this.mChapterNameMap = chapterNameMap;
        text1ID = to[0];
        lineSpacing = context.getResources().getInteger(R.integer.def_font_spacing) / 100f;
        textSizeSp = context.getResources().getInteger(R.integer.def_font_size);
        this.layout = layout;
        inflater = LayoutInflater.from(context);
        this.searchText = searchText;
        this.words = this.searchText.split(" ");
        preferences = Preferences.getInstance();
        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        System.gc();
        TextView text1 = (TextView) view.findViewById(text1ID);
        setupTextSettings(text1);
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        String startTag;
        if (preferences.isNightMode())
            startTag = "<b>";
        else
            startTag = "<b>";
        String endTag;
        if (preferences.isNightMode())
            endTag = "</b>";
        else
            endTag = "</b>";
        String nameBook = "";
        if (mChapterNameMap.containsKey(id))
            nameBook = mChapterNameMap.get(id);
        // Example row: "<b>Genesis 1:3</b><br>" followed by the verse text, which appears as two
        // lines after HTML parsing.
        String text = startTag + nameBook + " "
                + cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"))
                + ":"
                + cursor.getInt(cursor.getColumnIndexOrThrow("position"))
                + endTag + "<br>"
                + cursor
                .getString(cursor.getColumnIndexOrThrow("text"));
        // prepareText runs on the raw string before HTML parsing, so spans are built from the
        // prepared text.
        String textDB = SettingsTextUtil.getInstance().prepareText(preferences, text);
        SpannableString shownText = new SpannableString(Html.fromHtml(textDB));
        SpannableString normalizedText;
        if (BibleDataBase.getInstance().isNColum()) {
            // Search words are matched in the normalized text and highlighted in the displayed one
            String ntext = cursor.getString(cursor.getColumnIndexOrThrow("ntext"));
            // Rows without a normalized value fall back to the plain text, so the matching still
            // has something to search.
            if (ntext == null)
                ntext = cursor
                        .getString(cursor.getColumnIndexOrThrow("text"));
            ntext = startTag + nameBook + " "
                    + cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"))
                    + ":"
                    + cursor
                    .getInt(cursor.getColumnIndexOrThrow("position"))
                    + endTag + "<br>"
                    + ntext;
            normalizedText = new SpannableString(Html.fromHtml(ntext));
            // Each helper returns the displayed text at index 0 and the normalized text at index
            // 1. Both are fed back in, so emphasis from earlier words accumulates. Night mode uses
            // bold italic and day mode uses bold.
            for (String word : words) {
                if (preferences.isNightMode()) {
                    List<SpannableString> list = AppUtils.replaceOnBoldItalicSearchList(shownText, normalizedText, word);
                    shownText = list.get(0);
                    normalizedText = list.get(1);
                } else {
                    List<SpannableString> list = AppUtils.replaceOnBoldSearchList(shownText, normalizedText, word);
                    shownText = list.get(0);
                    normalizedText = list.get(1);
                }
            }
        } else {
            for (String word : words) {
                if (preferences.isNightMode())
                    shownText = AppUtils.replaceOnBoldItalicSp(shownText, word);
                else {
                    shownText = AppUtils.replaceOnBoldSp(shownText, word);
                }
            }
        }
        text1.setText(shownText);
        // The row's _id is stored in the tag for the click handler.
        text1.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

    /**
     * Example: "love one another" becomes three words, or one phrase when isExactSearch is true.
     */
    public void setSearchText(String searchText, boolean isExactSearch) {
        this.searchText = searchText;
        this.words = isExactSearch ? new String[]{searchText} : this.searchText.split(" ");
    }

    private void setupTextSettings(TextView tv) {
        tv.setTypeface(typeface);
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tv.setLineSpacing(0, lineSpacing);
    }
}
