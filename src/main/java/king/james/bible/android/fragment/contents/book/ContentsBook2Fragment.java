/*
 * Second level of the book table of contents: it lists the entries stored under one chapter id
 * and, on a tap, either jumps straight to the entry's only comment or opens the third level
 * listing that entry's comments. getItemsList fills both bibleDB and mModes, and onItemClick reads
 * them by grid position, so the list must be built before any click arrives. A direct jump clears
 * the contents pages from the back stack first and then reports chapter, entry id and slider
 * position through internalFragmentListener. Opening the third level passes the same ids as Bundle
 * arguments and puts the new page on the back stack.
 */
package king.james.bible.android.fragment.contents.book;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.UpdateMainFragmentEvent;
import king.james.bible.android.fragment.contents.Contents2Fragment;
import king.james.bible.android.fragment.contents.Contents3Fragment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.model.contents.ContentComment;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

public class ContentsBook2Fragment extends Contents2Fragment {

    /**
     * Rows loaded for the current chapter; grid position i shows the title of mModes.get(i), so
     * both lists must keep the same order.
     */
    private List<ChapterShortNameAndMode> mModes;

    /**
     * Assigned only in getItemsList; onItemClick depends on that having run first.
     */
    private BibleDataBase bibleDB;

    @Override
    protected List<String> getItemsList(int chapter) {
        bibleDB = BibleDataBase.getInstance();
        // Replaces mModes on each call, so the titles returned below and later clicks always refer
        // to the latest load.
        mModes = bibleDB.getChaptersBookList(chapter);
        List<String> mTitles = new ArrayList<>();
        for (int i = 0; i < mModes.size(); i++) {
            mTitles.add(getItemName(mModes.get(i).getLongName()));
        }
        return mTitles;
    }

    @Override
    protected void prepareGridView() {
        gridview.setNumColumns(1);
        // A view's measured width is zero until layout has run, so the column width is copied from
        // the title only after a 500 ms delay.
        titleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridview.setColumnWidth(titleTextView.getMeasuredWidth());
                gridview.invalidate();
            }
        }, 500);
        // Night mode only changes the scroll bar colour resource; day colour is the default.
        int scrollColorResId = R.color.day_scroll_color;
        if (Preferences.getInstance().isNightMode()) {
            scrollColorResId = R.color.night_scroll_color;
        }
        BibleScrollBuilder.prepareScrollView(gridview, scrollColorResId, getActivity());

    }

    /**
     * Returns the long name unchanged.
     */
    private String getItemName(String longName) {
        return longName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {
        if (getActivity() != null) {
            PowerManagerService.getInstance().start();
            // Looks up how many comments the tapped entry has; the count decides between a direct
            // jump and a third-level page.
            ContentComment contentComment =
                    bibleDB.getChapterCommentCount(mModes.get(position).getChapterID());
            // A null result or a count below 1 does nothing on tap; a count of 1 jumps at once,
            // and a count of, say, 3 opens the list of three comments.
            if (contentComment != null && contentComment.getCount() >= 1) {
                if (contentComment.getCount() == 1) {
                    // -1 is passed as the rank for a direct jump.
                    int positionRank = -1;
                    int sliderPosition = contentComment.getSliderPosition();
                    ScreenUtil.hideKeyboard(getActivity());
                    PowerManagerService.getInstance().start();
                    // The named pops are queued and run in order, followed by popping the entry
                    // with id 2 and every entry above it.
                    cleanBackStack();
                    getFragmentManager().popBackStack(2,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (internalFragmentListener != null) {
                        internalFragmentListener.finishedOK(chapter, mModes.get(position).getChapterID(),
                                sliderPosition, positionRank);
                    }
                } else {
                    // Built by the factory method below, so a subclass can supply a different
                    // third page.
                    Contents3Fragment nextPage = getContents3Fragment();
                    Bundle bundle = new Bundle();
                    // These keys match the ones ContentsBookMainFragment copies when it rebuilds
                    // the third page after a configuration change.
                    bundle.putInt("subChapter", mModes.get(position).getChapterID());
                    bundle.putInt("chapter", chapter);
                    bundle.putString("parameterTitle", getTitle(position));
                    nextPage.setArguments(bundle);
                    nextPage.setInternalListener(internalFragmentListener);
                    // The third page is tagged with ContentsBook3Fragment.TAG so the host can find
                    // it by tag, and addToBackStack lets Back return to this list.
                    getFragmentManager().beginTransaction().
                            replace(R.id.contents_page_frame_container,
                                    nextPage, ContentsBook3Fragment.TAG).
                            addToBackStack(null).commit();
                }
            }
        }
    }

    /**
     * Each call pops the back stack entry with that name, and the inclusive flag removes that
     * entry too; a name with no matching entry pops nothing.
     */
    private void cleanBackStack() {
        getFragmentManager().popBackStack(ContentsBook3Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack(ContentsBook2Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack(ContentsBookFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack("mainPage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private String getTitle(int position) {
        // The long name of the tapped entry becomes the third page's title.
        return mModes.get(position).getLongName();
    }

    /**
     * Copies chapter, sub-chapter, position and rank into the outer fields of a new
     * UpdateMainFragmentEvent.
     */
    protected UpdateMainFragmentEvent initEvent(long chapter, long subChapter,
                                                int position, int positionRank) {
        UpdateMainFragmentEvent event = new UpdateMainFragmentEvent();
        event.setOuterChapter(chapter);
        event.setOuterPosition(position);
        event.setOuterPositionRank(positionRank);
        event.setOuterSubChapter(subChapter);
        return event;
    }

    @Override
    protected Contents3Fragment getContents3Fragment() {
        return new ContentsBook3Fragment();
    }
}
