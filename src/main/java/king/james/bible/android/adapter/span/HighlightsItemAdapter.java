/*
 * Cursor adapter for the Bible highlights list. The constructor reads the screen width and the
 * Bible book names once. Each bind lays out the row and hides its delete panel, builds the "Book
 * chapter:verse" title, formats the verse text from its stored markup, bolds the search text if
 * one is set, and then applies the highlight colour or underline. Screens change the search text
 * with setSearchText and call initWidth again after a rotation; neither rebinds visible rows by
 * itself.
 */
package king.james.bible.android.adapter.span;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.SettingsTextUtil;
import king.james.bible.android.utils.builder.BookmarkBuilder;

/**
 * Rows of the Bible highlights list: "Book chapter:verse" over the verse text, drawn in its
 * highlight colour or underlined. The verse row id is kept as the text view's tag.
 */
public class HighlightsItemAdapter extends BaseSpanAdapter {

    /**
     * The view bound to the first from-column; create binds "text" to the highlight text view.
     */
    private int text1ID;
    private int layout;
    private final LayoutInflater inflater;
    private int screenWidth;
    private String searchText;
    private Activity mActivity;
    /**
     * Read once here, so book names do not change while this adapter lives.
     */
    private Map<Integer, String> mChapterNameMap;
    private Preferences preferences;

    /**
     * Night mode picks the layout; the "text" column is bound to the highlight text view.
     */
    public static HighlightsItemAdapter create(Context context, boolean nightMode, Cursor cursor) {
        int layoutId = nightMode ? R.layout.highlights_item_layout_n : R.layout.highlights_item_layout;
        return new HighlightsItemAdapter(context, layoutId, cursor,
                new String[]{"text"}, new int[]{R.id.bookmark_item_text});
    }

    public HighlightsItemAdapter(Context context, int layout, Cursor cursor, String[] fromArray, int[] toArray) {
        super(context, layout, cursor, fromArray, toArray, 0);
        text1ID = toArray[0];
        this.layout = layout;
        this.inflater = LayoutInflater.from(context);
        searchText = "";
        preferences = Preferences.getInstance();
        preferences.restore();
        mChapterNameMap = BibleDataBase.getInstance().getChapterNameMap();
        // The context must be an Activity, or this cast throws; create passes on whatever context
        // it is given.
        this.mActivity = (Activity) context;
        // Must come after mActivity is set, since initWidth reads the window through it.
        initWidth();
    }

    @Override
    public void initWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void setSearchText(String text) {
        this.searchText = text;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // The default bind puts the raw "text" column in the text view; that text is replaced
        // below with the formatted one.
        super.bindView(v, context, cursor);

        TextView textTextView = (TextView) v.findViewById(text1ID);
        TextView titleTextView = (TextView) v.findViewById(R.id.bookmark_item_title);
        TextView timeTextView = (TextView) v.findViewById(R.id.bookmark_item_time);
        BookmarkBuilder.setupTextSettings(textTextView);
        BookmarkBuilder.setupTextSettings(titleTextView);

        // The delete panel is hidden on every bind and given the row's natural height.
        RelativeLayout main = (RelativeLayout) v.findViewById(R.id.bookmark_item_layout);
        // Width capped at the screen width, height unspecified (spec 0), so the measured height is
        // the height the row's content needs.
        main.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), 0);
        LinearLayout delLayout = (LinearLayout) v.findViewById(R.id.bookmark_item_del_layout);
        delLayout.getLayoutParams().height = main.getMeasuredHeight();
        delLayout.setVisibility(View.GONE);

        // A highlight has no date; the time view keeps its space as the title's anchor.
        timeTextView.setVisibility(View.INVISIBLE);

        int chapterId = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        // An unknown book id gives an empty name, e.g. chapter_num 3 and position 16 then show "
        // 3:16".
        String chapterName = mChapterNameMap.containsKey(chapterId) ? mChapterNameMap.get(chapterId) : "";
        titleTextView.setText(chapterName + " " + cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"))
                + ":" + cursor.getInt(cursor.getColumnIndexOrThrow("position")));

        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        // Stored text may hold markup, so it is passed through the text settings and then
        // Html.fromHtml before any spans are added.
        SpannableString shownText = new SpannableString(Html.fromHtml(SettingsTextUtil.getInstance().prepareText(preferences, text)));
        if (!TextUtils.isEmpty(searchText)) {
            // The search matched the normalized text when there is one, so the match is found
            // there and marked at the same place in the shown text.
            String ntext = BibleDataBase.getInstance().isNColum() ?
                    cursor.getString(cursor.getColumnIndexOrThrow("ntext")) : null;
            if (ntext != null) {
                SpannableString normalizedText = new SpannableString(Html.fromHtml(SettingsTextUtil.getInstance().prepareText(preferences, ntext)));
                // The first entry of the list is taken as the shown text with its matches in bold.
                List<SpannableString> list = AppUtils.replaceOnBoldSearchList(shownText, normalizedText, searchText);
                shownText = list.get(0);
            } else {
                // Without a normalized text the search text is looked for and bolded in the shown
                // text itself.
                shownText = AppUtils.replaceOnBoldSp(shownText, searchText);
            }
        }
        // Applied after the bold marks, so the background or underline covers the whole text with
        // its bold parts.
        markHighlight(shownText, cursor.getInt(cursor.getColumnIndexOrThrow("highlight")));
        textTextView.setText(shownText);
        // Stored as a long, so whatever reads the tag must cast it to Long.
        textTextView.setTag(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    /**
     * Colours 1 to 4 fill the text background, 5 underlines it, as on the Bible page.
     */
    private void markHighlight(SpannableString text, int highlight) {
        boolean isNight = preferences.isNightMode();
        // 0 means no background; case 5 and any value outside 1 to 5, such as 0, leave it at 0.
        int colorResId = 0;
        switch (highlight) {
            case 1:
                colorResId = isNight ? R.color.highlight_color1_n : R.color.highlight_color1;
                break;
            case 2:
                colorResId = isNight ? R.color.highlight_color2_n : R.color.highlight_color2;
                break;
            case 3:
                colorResId = isNight ? R.color.highlight_color3_n : R.color.highlight_color3;
                break;
            case 4:
                colorResId = isNight ? R.color.highlight_color4_n : R.color.highlight_color4;
                break;
            case 5:
                // Inclusive at both ends, covering the text from its first to its last character.
                text.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        if (colorResId != 0) {
            text.setSpan(new BackgroundColorSpan(mActivity.getResources().getColor(colorResId)), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
