/*
 * Third level of the book table of contents: it lists the comment titles stored for one
 * sub-chapter and, on a tap, sends the reader to that comment's saved position. bibleDB, chapter
 * and subChapter come from the base class; getItemsList fills mCommentList and onItemClick reads
 * it by grid position. A tap posts an UpdateMainFragmentEvent on the default EventBus, clears the
 * contents pages from the back stack and then reports the same values to fragmentListener with
 * animation off.
 */
package king.james.bible.android.fragment.contents.book;

import android.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.adapter.list.contents.Contents3BookFragmentAdapter;
import king.james.bible.android.fragment.contents.Contents3Fragment;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

public class ContentsBook3Fragment extends Contents3Fragment {

    /**
     * Titles shown in the grid, in the same order as mCommentList.
     */
    private List<String> mComments;

    /**
     * Comments for the current sub-chapter; index equals grid position, which is how a tap finds
     * its comment id.
     */
    private List<Comment> mCommentList;

    @Override
    protected List<String> getItemsList(int chapter) {
        mCommentList = bibleDB.getCommentList(subChapter);
        mComments = getItemStringList(mCommentList);
        return mComments;
    }

    /**
     * Copies each comment's title in order, so an empty comment list gives an empty grid.
     */
    private List<String> getItemStringList(List<Comment> commentList) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < commentList.size(); i++) {
            items.add(commentList.get(i).getTitle());
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {
        if (getActivity() != null) {
            PowerManagerService.getInstance().start();
            ScreenUtil.hideKeyboard(getActivity());
            // -1 is passed as the rank for a comment jump.
            int positionRank = -1;
            // The slider position is read from the database by comment id rather than taken from
            // the list row.
            int sliderPosition = bibleDB.readCommentPosition(mCommentList.get(position).getId());
            // The event is posted before the back stack is changed, while this fragment still
            // holds its chapter and sub-chapter values.
            EventBus.getDefault().post(initEvent(chapter, subChapter, sliderPosition, positionRank));
            cleanBackStack();
            // popBackStackImmediate first runs the pops queued by cleanBackStack, then pops entry
            // id 2 and all entries above it before returning.
            getFragmentManager().popBackStackImmediate(2,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (fragmentListener != null) {
                FragmentCallBackModel mFragmentCallBackModel = new FragmentCallBackModel(
                        chapter, subChapter, sliderPosition,
                        positionRank);
                // The result is delivered with its show animation turned off.
                mFragmentCallBackModel.setAnimShow(false);
                fragmentListener.onFragmentResultOk(
                        mFragmentCallBackModel);
            }
        }
    }

    @Override
    protected void initGrid(int chapter) {
        // itemsList must be loaded before the adapter below is created from it.
        itemsList = getItemsList(chapter);
        gridview.setNumColumns(1);
        // The column width follows the title's measured width, which is only known after layout,
        // so it is applied 500 ms later.
        titleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridview.setColumnWidth(titleTextView.getMeasuredWidth());
                gridview.invalidate();
            }
        }, 500);
        gridview.setAdapter(new Contents3BookFragmentAdapter(
                itemsList, getActivity()));
        gridview.setOnItemClickListener(this);
        int scrollColorResId = R.color.day_scroll_color;
        if (Preferences.getInstance().isNightMode()) {
            scrollColorResId = R.color.night_scroll_color;
        }
        BibleScrollBuilder.prepareScrollView(gridview, scrollColorResId, getActivity());
    }

    /**
     * Same named pops, in the same order, as the second level uses before a direct jump.
     */
    private void cleanBackStack() {
        getFragmentManager().popBackStack(ContentsBook3Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack(ContentsBook2Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack(ContentsBookFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack("mainPage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
