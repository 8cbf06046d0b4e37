/*
 * Binds chapter entries for the contents screen. The constructor builds a table from chapter mode
 * to text color, choosing night or day colors from Preferences. Each bound row gets its label and
 * the color for its mode. Book mode in Preferences forces the long name and the grid layouts
 * regardless of modeGridList. Colors are read only once, so after a night-mode change
 * initTextColorResIdMap must be called again.
 */
package king.james.bible.android.adapter.list.contents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.adapter.holder.ContentsHolder;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.utils.Preferences;

public class ContentsFragmentAdapter extends BaseContentsAdapter {

    private Map<Integer, ColorStateList> textColorResIdMap;

    public ContentsFragmentAdapter(Context context, List<ChapterShortNameAndMode> objects, boolean modeGridList) {
        // Layout id 0 is passed because rows are inflated from getViewResId instead.
        super(context, 0, objects, modeGridList);
        initTextColorResIdMap();
    }

    public void initTextColorResIdMap() {
        textColorResIdMap = new HashMap<>();

        // keys are chapter modes
        final boolean nightMode = preferences.isNightMode();
        // Only modes 1 to 3 are keyed, so any other mode yields null from the map, and that null
        // is passed on to the holder.
        textColorResIdMap.put(1, getColorStateList(nightMode ? R.color.menu_text_color_n : R.color.dark_light_text));
        textColorResIdMap.put(2, getColorStateList(R.color.red_light_text));
        textColorResIdMap.put(3, getColorStateList(nightMode ? R.color.green_light_text_n : R.color.green_light_text));
    }

    @Override
    protected void onBindView(View view, int position) {
        // A new holder wraps the row on every bind instead of being cached, and the cast throws
        // unless the row root is a RelativeLayout.
        ContentsHolder holder = new ContentsHolder((RelativeLayout) view);
        final ChapterShortNameAndMode model = getItem(position);
        final String name = modeGridList ? model.getShortName() : model.getLongName();
        // Example: with grid mode on and book mode off, the short name is shown; with book mode
        // on, the long name wins even in grid mode.
        holder.setText(Preferences.getInstance().isBook() ? model.getLongName() : name, textColorResIdMap.get(model.getMode()));
    }

    @Override
    protected int getViewResId() {
        int nightItemLayout = modeGridList ? R.layout.content_item_layout_n : R.layout.content_list_item_layout_n;
        int dayItemLayout = modeGridList ? R.layout.content_item_layout : R.layout.content_list_item_layout;
        // Book mode overrides modeGridList, so the grid item layouts are always used.
        if (Preferences.getInstance().isBook()) {
            nightItemLayout = R.layout.content_item_layout_n;
            dayItemLayout = R.layout.content_item_layout;
        }
        return preferences.isNightMode() ? nightItemLayout : dayItemLayout;
    }

}
