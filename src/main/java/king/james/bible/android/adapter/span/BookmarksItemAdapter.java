/*
 * Shows bookmarks from a database cursor. Each row gets a title built from chapter name, chapter
 * number and verse position, an optional bookmark time, and verse text prepared by
 * SettingsTextUtil. When search text is set, matches in the title are bolded through AppUtils.
 * Chapter name maps are loaded once at construction and the screen width is measured from the
 * activity; bindView uses that width to decide whether the title fits beside the time or drops
 * below it. No cursor is supplied at construction.
 */
package king.james.bible.android.adapter.span;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.DateFormatUtil;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.SettingsTextUtil;
import king.james.bible.android.utils.builder.BookmarkBuilder;

public class BookmarksItemAdapter extends BaseSpanAdapter {

    private final static String TAG = "BookmarksItemAdapter";

    private int text1ID;
    private int layout;
    private final LayoutInflater inflater;
    private int screenWidth;
    private String searchText;
    private Activity mActivity;
    private BibleDataBase bibleDB = BibleDataBase.getInstance();
    private Map<Integer, String> mChapterNameMap;
    private Map<Integer, String> mChapterNameMapN;
    private LinearLayout delLayout;
    private Preferences preferences;

    /**
     * Picks the night or day row layout and maps the cursor's text column onto the bookmark text
     * view.
     */
    public static BookmarksItemAdapter create(Context context, boolean nightMode) {
        int layoutId = nightMode ? R.layout.bookmarks_item_layout_n : R.layout.bookmarks_item_layout;
        return new BookmarksItemAdapter(context, layoutId,
                new String[]{"text"}, new int[]{R.id.bookmark_item_text});
    }

    public BookmarksItemAdapter(Context context, int layout, String[] fromArray, int[] toArray) {
        super(context, layout, null, fromArray, toArray, 0);
        // Only the first target id is kept: that view gets the verse text and the row id tag.
        text1ID = toArray[0];
        this.layout = layout;
        this.inflater = LayoutInflater.from(context);
        searchText = "";
        preferences = Preferences.getInstance();
        preferences.restore();
        mChapterNameMap = bibleDB.getChapterNameMap();
        mChapterNameMapN = bibleDB.getChapterNameMapN();
        // The context must be an Activity, or this cast throws; initWidth needs its window
        // manager.
        this.mActivity = (Activity) context;
        initWidth();
    }

    @Override
    public void initWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Records the full display width in pixels, measured once; calling initWidth again
        // refreshes it.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void setSearchText(String text) {
        this.searchText = text;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with no parent means the layout_ attributes on the XML root are not applied.
        View v = inflater.inflate(layout, null);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        super.bindView(v, context, cursor);

        TextView text1TextView = (TextView) v.findViewById(text1ID);
        TextView titleTextView = (TextView) v.findViewById(R.id.bookmark_item_title);
        TextView timeTextView = (TextView) v.findViewById(R.id.bookmark_item_time);
        BookmarkBuilder.setupTextSettings(text1TextView);
        BookmarkBuilder.setupTextSettings(titleTextView);
        BookmarkBuilder.setupTextSettings(timeTextView);

        RelativeLayout main = (RelativeLayout) v.findViewById(R.id.bookmark_item_layout);
        // measure(0, 0) is an unspecified measure that gives the content's natural height, which
        // the delete panel then copies.
        main.measure(0, 0);
        delLayout = (LinearLayout) v.findViewById(R.id.bookmark_item_del_layout);
        delLayout.getLayoutParams().height = main.getMeasuredHeight();
        // The delete panel is hidden on every bind, so no reused row starts with it showing.
        delLayout.setVisibility(View.GONE);

        final int chapterId = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        String chapterName = "";
        String chapterNameN = "";
        // Unknown chapter ids leave both names empty, so the title starts with a space, for
        // example " 3:16".
        if (mChapterNameMap.containsKey(chapterId)) {
            chapterName = mChapterNameMap.get(chapterId);
            chapterNameN = mChapterNameMapN.get(chapterId);
        }
        final int chapterNum = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
        final int columnPosition = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        // Example: a chapter name "Name", chapter number 3 and position 16 give "Name 3:16";
        // titleN uses the second name map and is passed with title to the bolding helper.
        String title = chapterName + " " + chapterNum + ":" + columnPosition;
        String titleN = chapterNameN + " " + chapterNum + ":" + columnPosition;
        if (!TextUtils.isEmpty(searchText)) {
            // The replacement wraps the search text in b tags, so Html.fromHtml renders it bold.
            titleTextView.setText(Html.fromHtml(AppUtils.replaceOnBoldSearch(title, titleN, searchText, "<b>" + searchText + "</b>")));
        } else {
            titleTextView.setText(Html.fromHtml(title));
        }

        if (!cursor.isNull(cursor.getColumnIndexOrThrow("bookmark_date"))) {
            timeTextView.setText(DateFormatUtil.getInstance().getBookmarkTime(cursor.getLong(cursor.getColumnIndexOrThrow("bookmark_date"))));
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            // A missing date uses INVISIBLE rather than GONE, so the time still takes up its space
            // in the layout.
            timeTextView.setVisibility(View.INVISIBLE);
        }

        text = SettingsTextUtil.getInstance().prepareText(preferences, text);
        text1TextView.setText(Html.fromHtml(text));
        // The bookmark's _id is stored as the text view's tag.
        text1TextView.setTag(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        // Both views are measured unconstrained to get their natural widths for the fit check
        // below.
        titleTextView.measure(0, 0);
        timeTextView.measure(0, 0);
        // put the title below the time when both do not fit on one line
        if ((screenWidth - context.getResources().getDimensionPixelSize(R.dimen.padding_element_nhb) * 2) <= (titleTextView.getMeasuredWidth() + timeTextView.getMeasuredWidth())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            // A rule value of 0 removes that rule, so each branch clears the rule the other set on
            // reused params.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.bookmark_item_time);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            titleTextView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            titleTextView.setLayoutParams(layoutParams);
        }


    }

}
