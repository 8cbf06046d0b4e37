/*
 * Binds book-name search results. Each row shows only the bold book name looked up by chapter_id,
 * colored for night or day mode, and tagged with the row's _id. create reads night mode from
 * Preferences to choose the row layout and maps the "title" column to search_item_text1.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.utils.Preferences;

@SuppressWarnings("deprecation")
public class SearchItemBookAdapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private Map<Integer, String> mChapterNameMap;
    private int layout;
    private int text1ID;
    private Preferences preferences;

    /**
     * Preferences are restored before reading night mode, so the layout matches the saved setting.
     */
    public static SearchItemBookAdapter create(Context context, Map<Integer, String> chapterNameMap, Cursor c) {
        int id;
        Preferences preferences = Preferences.getInstance();
        preferences.restore();

        if (preferences.isNightMode())
            id = R.layout.search_item_layout_n;
        else
            id = R.layout.search_item_layout;
        return new SearchItemBookAdapter(context, chapterNameMap, id, c,
                new String[]{"title"}, new int[]{R.id.search_item_text1});
    }


    public SearchItemBookAdapter(Context context, Map<Integer, String> chapterNameMap, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        this.mChapterNameMap = chapterNameMap;
        text1ID = to[0];
        this.layout = layout;
        inflater = LayoutInflater.from(context);
        preferences = Preferences.getInstance();
        preferences.restore();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super.bindView fills text1 from the "title" column, and that text is replaced below by
        // the book name.
        super.bindView(view, context, cursor);
        System.gc();
        TextView text1 = (TextView) view.findViewById(text1ID);
        setupTextSettings(text1);
        text1.setTextColor(preferences.isNightMode() ?
                context.getResources().getColor(R.color.main_text_color_n) :
                context.getResources().getColor(R.color.title_text)
        );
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
        // An id missing from the map leaves the name empty, so the row shows blank text.
        if (mChapterNameMap.containsKey(id))
            nameBook = mChapterNameMap.get(id);
        String text = startTag + nameBook
                + endTag;
        SpannableString shownText = new SpannableString(Html.fromHtml(text));
        text1.setText(shownText);
        // The row's _id goes into the tag, where click handling can read it.
        text1.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

    private void setupTextSettings(TextView tv) {
    }
}
