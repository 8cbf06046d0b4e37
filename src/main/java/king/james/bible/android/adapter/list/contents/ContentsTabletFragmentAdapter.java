/*
 * Uses the same mode-to-color scheme as the phone adapter, but writes straight into the row's
 * TextView and ignores book mode. It also sets side padding, chosen by ScreenUtil's tablet check.
 * Both the color table and the padding are computed in initTextColorResIdMap, which the
 * constructor runs before any row can be bound.
 */
package king.james.bible.android.adapter.list.contents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.utils.ScreenUtil;

public class ContentsTabletFragmentAdapter extends BaseContentsAdapter {

    private Map<Integer, ColorStateList> textColorResIdMap;
    private int padding;

    public ContentsTabletFragmentAdapter(Context context, List<ChapterShortNameAndMode> objects, boolean modeGridList) {
        super(context, 0, objects, modeGridList);
        initTextColorResIdMap();
    }

    public void initTextColorResIdMap() {
        textColorResIdMap = new HashMap<>();

        // keys are chapter modes
        final boolean nightMode = preferences.isNightMode();
        // Modes 0 and 1 share one color state list. Mode 2 is red in both themes, and any unkeyed
        // mode maps to null.
        final ColorStateList color = getColorStateList(nightMode ? R.color.menu_text_color_n : R.color.dark_light_text);
        textColorResIdMap.put(0, color);
        textColorResIdMap.put(1, color);
        textColorResIdMap.put(2, getColorStateList(R.color.red_light_text));
        textColorResIdMap.put(3, getColorStateList(nightMode ? R.color.green_light_text_n : R.color.green_light_text));

        // A large indent is used on tablets and a medium one otherwise; getDimensionPixelOffset
        // turns the dimension into whole pixels.
        int paddingResId = ScreenUtil.getInstance().isTablet() ? R.dimen.indent_large : R.dimen.indent_xmedium;
        padding = getContext().getResources().getDimensionPixelOffset(paddingResId);
    }

    @Override
    public void onBindView(View itemView, int position) {
        // The label is looked up by id on every bind, and getItem is called separately for the
        // text and for the mode.
        TextView text = (TextView) itemView.findViewById(R.id.content_item_text);
        text.setText(modeGridList ? getItem(position).getShortName() : getItem(position).getLongName());
        // The cached pixel padding goes on the left and right only; top and bottom are forced to
        // zero.
        text.setPadding(padding, 0, padding, 0);
        text.setTextColor(textColorResIdMap.get(getItem(position).getMode()));
    }

    @Override
    protected int getViewResId() {
        // Grid mode uses the shared content item layouts, while list mode uses the tablet-specific
        // ones.
        int nightItemLayout = modeGridList ? R.layout.content_item_layout_n : R.layout.content_item_tablet_layout_n;
        int dayItemLayout = modeGridList ? R.layout.content_item_layout : R.layout.content_item_tablet_layout;
        return preferences.isNightMode() ? nightItemLayout : dayItemLayout;
    }

}
