/*
 * First level of the book table of contents: it shows the list stored under chapter id 0 in a
 * single column whose width follows the title once laid out.
 */
package king.james.bible.android.fragment.contents.book;

import java.util.List;

import king.james.bible.android.adapter.list.contents.BaseContentsAdapter;
import king.james.bible.android.adapter.list.contents.ContentsFragmentAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.contents.ContentsFragment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;

public class ContentsBookFragment extends ContentsFragment {

    /**
     * The simple class name, used by the deeper levels as a back stack name to pop.
     */
    public final static String TAG = ContentsBookFragment.class
            .getSimpleName();

    @Override
    protected List<ChapterShortNameAndMode> getChaptersList() {
        // Id 0 selects the top-level list; the second level passes the tapped chapter id to the
        // same query.
        return BibleDataBase.getInstance()
                .getChaptersBookList(0);
    }

    @Override
    protected BaseContentsAdapter getAdapter() {
        return new ContentsFragmentAdapter(getActivity(),
                itemsList, false);
    }

    @Override
    protected void prepareGridView() {
        gridview.setNumColumns(1);
        // The delay gives the title time to be measured before its width is copied to the grid
        // column.
        titleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridview.setColumnWidth(titleTextView.getMeasuredWidth());
                gridview.invalidate();
            }
        }, 500);
    }

}
