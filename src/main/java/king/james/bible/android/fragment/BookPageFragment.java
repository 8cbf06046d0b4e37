package king.james.bible.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.adapter.holder.ParagraphViewHolder;
import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.delayed.DelayedSelectItemAnimator;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.event.EventBusReceiver;
import king.james.bible.android.event.UpdateHolderEvent;
import king.james.bible.android.holder.BookPageHeaderHolder;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.navigation.BookPageScrollModel;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.builder.ParagraphBuilder;
import king.james.bible.android.view.builder.BookParagraphBuilder;

/**
 * One page of the book pager: one comment, its header (title and bookmark toggle) as the first row
 * and its paragraphs as the rows after it.
 *
 * A place on the page is a PositionReturn: lastFullLoadPosition is the paragraph before the one
 * shown at the top (-1 for the first paragraph), and offsetCoefficient is the line of that shown
 * paragraph at the top, as (line number counted from 1) / (line count). (-1, 0) is the start of
 * the page.
 */
public class BookPageFragment extends Fragment {

    /**
     * -1 means the pager set no position. onCreate then removes the page and onCreateView makes no
     * view.
     */
    private int pagerPosition = -1;
    private String searchText = "";
    private boolean exactPhrase;
    private boolean searchTitle;
    private boolean isActive;

    private Preferences preferences;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BookPageAdapter mAdapter;
    private BookParagraphBuilder mBookParagraphBuilder;
    private Comment mComment;
    private long mRootChapterId;
    private List<Paragraph> mParagraphList = new ArrayList<>();
    private SparseArray<ParagraphViewHolder> mHolders = new SparseArray<>();
    private ScrollHandler mScrollHandler = new ScrollHandler();
    private Runnable mScrollRunnable;

    public void setPagerPosition(int pagerPosition) {
        this.pagerPosition = pagerPosition;
    }

    /**
     * Used by the rows built when the view is created, so it is set before the page is shown.
     */
    public void setSearchText(String searchText, boolean exactPhrase, boolean searchTitle) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
        this.searchTitle = searchTitle;
    }

    /**
     * Marks the page the reader shows; it keeps its text selection until another page is
     * selected.
     */
    public void setActiveFragment(boolean active) {
        isActive = active;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the pager sets a position. A page the system re-creates after a restart has none;
        // the pager makes its own pages, so this one is taken away.
        if (pagerPosition < 0) {
            // commitAllowingStateLoss does not throw when the activity state was already saved,
            // which can be the case during a re-creation.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pagerPosition < 0) {
            // No view for a page that is being removed; mRecyclerView stays null, so the other
            // methods return early.
            return null;
        }
        preferences = Preferences.getInstance();
        View view = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_book_page_n : R.layout.fragment_book_page,
                container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.book_page_recycler);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        BibleDataBase bibleDB = BibleDataBase.getInstance();
        mComment = bibleDB.readCommentByPosition(pagerPosition);
        CChapter rootChapter = bibleDB.readRootParentByPosition(pagerPosition);
        // A comment outside any chapter has no root; its spans then carry root id 0.
        mRootChapterId = rootChapter != null ? rootChapter.getId() : 0;
        mParagraphList = ParagraphBuilder.createModels(mComment, mRootChapterId);
        mBookParagraphBuilder = new BookParagraphBuilder(getActivity());

        // Holders are keyed by paragraph index. Any holder from a previous view would point at
        // rows that are gone.
        mHolders.clear();
        mAdapter = new BookPageAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Registration happens only when a view is built. onDestroyView unregisters only when
        // mRecyclerView is set, so the two calls stay paired.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            EventBus.getDefault().unregister(this);
            // A scroll still waiting is dropped, so it cannot run against a torn-down page.
            mRecyclerView.removeCallbacks(mScrollRunnable);
            mBookParagraphBuilder.destroy();
            // Null marks the view as gone; every public method checks it.
            mRecyclerView = null;
        }
        super.onDestroyView();
    }

    /**
     * The place at the top of the page; the start of the page while the header is at the top.
     */
    public PositionReturn getFirstVisibleItemPositionBook() {
        if (mRecyclerView == null) {
            return new PositionReturn(-1, 0f);
        }
        int first = mLayoutManager.findFirstVisibleItemPosition();
        // 0 is the header and -1 means no row is shown; both count as the start of the page.
        if (first < 1) {
            return new PositionReturn(-1, 0f);
        }
        View row = mLayoutManager.findViewByPosition(first);
        TextView text = (TextView) row.findViewById(R.id.item_text);
        float offsetCoefficient = 0f;
        if (text.getLayout() != null && text.getLineCount() > 0) {
            Layout layout = text.getLayout();
            // y is the height inside the text layout that lies at the page top. It is clamped to 0
            // when the text starts below the top.
            int y = mRecyclerView.getScrollY() - row.getTop() - getTextTop(row, text) - text.getTotalPaddingTop();
            int line = layout.getLineForVertical(Math.max(0, y));
            // Line index 1 of 4 lines gives (1 + 1) / 4 = 0.5.
            offsetCoefficient = (float) (line + 1) / layout.getLineCount();
        }
        // Row 0 is the header, so the row of paragraph p is p + 1 and the paragraph before it is
        // first - 2.
        return new PositionReturn(first - 2, offsetCoefficient);
    }

    /**
     * The place of the first search hit of the page, or the start when nothing matches.
     */
    public PositionReturn getPositionSearch() {
        if (mRecyclerView == null) {
            return new PositionReturn(-1, 0f);
        }
        return mBookParagraphBuilder.getPositionSearch(mParagraphList, searchText, mRecyclerView.getWidth(), exactPhrase);
    }

    /**
     * The place of a span: position is the paragraph before the span's paragraph and selStart is a
     * character of the span in that paragraph's shown text.
     */
    public PositionReturn getPositionBookSpan(int position, int selStart) {
        float offsetCoefficient = 0f;
        // Paragraph p is row p + 1, so the paragraph after position is row position + 2.
        View row = mRecyclerView != null ? mLayoutManager.findViewByPosition(position + 2) : null;
        TextView text = row != null ? (TextView) row.findViewById(R.id.item_text) : null;
        if (text != null && text.getLayout() != null && text.getLineCount() > 0) {
            Layout layout = text.getLayout();
            // The offset is clamped to the text length, so an offset past the shown text maps to
            // its last line.
            int line = layout.getLineForOffset(Math.min(selStart, text.getText().length()));
            offsetCoefficient = (float) (line + 1) / layout.getLineCount();
        }
        return new PositionReturn(position, offsetCoefficient);
    }

    /**
     * Scrolls to the model's place after its delay, so the rows have been laid out. It can make the
     * paragraph flash and open the note the reader was sent to.
     */
    public void scrollToPosition(final BookPageScrollModel model) {
        if (mRecyclerView == null) {
            return;
        }
        // A newer scroll replaces one still waiting.
        mRecyclerView.removeCallbacks(mScrollRunnable);
        mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView == null) {
                    return;
                }
                PositionReturn positionReturn = model.getPositionReturn();
                scrollTo(positionReturn);
                // The shown paragraph is the one after lastFullLoadPosition; its row is paragraph
                // + 1.
                int paragraph = positionReturn.getLastFullLoadPosition() + 1;
                if (model.isAnimShow()) {
                    View row = mLayoutManager.findViewByPosition(paragraph + 1);
                    if (row != null) {
                        row.post(new DelayedSelectItemAnimator(row, preferences.isNightMode()));
                    }
                }
                // A holder exists only once its row has been created, so the note opens only for a
                // built row.
                ParagraphViewHolder holder = mHolders.get(paragraph);
                if (model.isScrollToNote() && holder != null) {
                    holder.openNoteDialog(model.getNoteId(), mScrollHandler.getOffsetCoefficient(paragraph));
                }
            }
        };
        mRecyclerView.postDelayed(mScrollRunnable, model.getDelay());
    }

    /**
     * With no place to go to, the page stays at its start: a scroll still waiting is dropped.
     */
    public void lockScrollByEmptyPosition() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.removeCallbacks(mScrollRunnable);
        mRecyclerView.scrollTo(0, 0);
    }

    private void scrollTo(PositionReturn positionReturn) {
        float offsetCoefficient = positionReturn.getOffsetCoefficient();
        // (-1, 0) is the start of the page.
        if (positionReturn.getLastFullLoadPosition() == -1 && offsetCoefficient == 0) {
            mRecyclerView.scrollTo(0, 0);
            return;
        }
        // Clamped to the header and the last row. For example, lastFullLoadPosition 4 gives row 6.
        int rowPosition = Math.max(0, Math.min(positionReturn.getLastFullLoadPosition() + 2, mAdapter.getItemCount() - 1));
        View row = mLayoutManager.findViewByPosition(rowPosition);
        if (row == null) {
            return;
        }
        int offset = 0;
        TextView text = (TextView) row.findViewById(R.id.item_text);
        if (offsetCoefficient > 0 && text != null && text.getLayout() != null && text.getLineCount() > 0) {
            Layout layout = text.getLayout();
            // The line counted from 1 back to an index: 2 of 4 lines (0.5) is index 1.
            int line = Math.round(offsetCoefficient * layout.getLineCount()) - 1;
            // A coefficient over 1 or a changed line count still gives a line inside the text.
            line = Math.max(0, Math.min(layout.getLineCount() - 1, line));
            offset = getTextTop(row, text) + text.getTotalPaddingTop() + layout.getLineTop(line);
        }
        // A negative offset pulls the row up, so the chosen line sits at the top of the page.
        mLayoutManager.scrollToPositionWithOffset(rowPosition, -offset);
    }

    /**
     * Top of the text view inside its row.
     */
    private int getTextTop(View row, View text) {
        int top = 0;
        View view = text;
        // Adds up the tops of the parents up to the row; it stops at null if the text is not
        // inside the row.
        while (view != row && view != null) {
            top += view.getTop();
            view = (View) view.getParent();
        }
        return top;
    }

    /**
     * A paragraph changed its spans: the other paragraphs are built again and the page goes back
     * to the place it had when the action started.
     */
    @EventBusReceiver
    public void onEvent(final UpdateHolderEvent event) {
        if (event.getPagePosition() != pagerPosition || mRecyclerView == null) {
            return;
        }
        // Paragraph i is row i + 1; the changed paragraph's row is left as it is.
        for (int i = 0; i < mParagraphList.size(); i++) {
            if (i != event.getPosition()) {
                mAdapter.notifyItemChanged(i + 1);
            }
        }
        // Posted, so the scroll runs after the rebound rows are laid out.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView == null) {
                    return;
                }
                View row = mLayoutManager.findViewByPosition(event.getPosition() + 1);
                if (row != null) {
                    // For example, pageSelStart 0.5 on a 200 px row whose top is at 40 scrolls to
                    // 140.
                    mRecyclerView.scrollTo(0, row.getTop() + (int) (event.getPageSelStart() * row.getHeight()));
                }
            }
        });
    }

    /**
     * Another page came to the front: this one drops its text selection.
     */
    @EventBusReceiver
    public void onEvent(BookPageSelectedEvent event) {
        // Only the active page reacts. It becomes inactive, so further events for other pages do
        // nothing here.
        if (event.getPosition() != pagerPosition && isActive) {
            setActiveFragment(false);
            for (int i = 0; i < mHolders.size(); i++) {
                mHolders.valueAt(i).hideTextSelection();
            }
        }
    }

    /**
     * Tells the paragraph rows where the page is, for the dialogs they open and the book link.
     */
    public class ScrollHandler {

        public PositionReturn getPositionReturn() {
            return getFirstVisibleItemPositionBook();
        }

        /**
         * How far the page is scrolled past the top of a paragraph, in heights of that paragraph:
         * 0 at its top, 0.5 half way down it, negative while it is below the top of the page.
         */
        public float getOffsetCoefficient(int position) {
            // Paragraph position is row position + 1.
            View row = mRecyclerView != null ? mLayoutManager.findViewByPosition(position + 1) : null;
            // A row that is not shown, or has no height yet, gives 0 rather than a division by
            // zero.
            if (row == null || row.getHeight() == 0) {
                return 0f;
            }
            return (float) (mRecyclerView.getScrollY() - row.getTop()) / row.getHeight();
        }
    }

    /**
     * Row 0 is the header, row p + 1 is paragraph p. Each row has a view type of its own, since a
     * paragraph holder is made for one position and cannot show another.
     */
    private class BookPageAdapter extends BaseRecyclerViewAdapter {

        BookPageAdapter() {
            super(null);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row, so row 3 gets type 3 and is paragraph 2.
            return position;
        }

        @Override
        protected BaseViewHolder doCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View headerView = View.inflate(getActivity(), preferences.isNightMode() ?
                        R.layout.fragment_book_page_header_n : R.layout.fragment_book_page_header, null);
                return new HeaderViewHolder(headerView);
            }
            int paragraph = viewType - 1;
            // An empty row at first; binding fills it with the paragraph.
            ParagraphViewHolder holder = mBookParagraphBuilder.getParagraphItemHolder(null, paragraph, pagerPosition,
                    searchText, exactPhrase);
            holder.setScrollHandler(mScrollHandler);
            // The holder replaces any earlier one for its paragraph; the scroll and selection code
            // look it up here.
            mHolders.put(paragraph, holder);
            return holder;
        }

        @Override
        public Object getModel(int pos) {
            // Row 0 shows the comment itself; the other rows show their paragraph.
            return pos == 0 ? mComment : mParagraphList.get(pos - 1);
        }

        @Override
        public int getItemCount() {
            // The header row is always there, even for a comment with no paragraphs.
            return mParagraphList.size() + 1;
        }
    }

    private class HeaderViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

        // Set by mapViews from the base constructor, so it has no initial value here.
        private BookPageHeaderHolder mHeaderHolder;

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void mapViews(View rootView) {
            mHeaderHolder = new BookPageHeaderHolder((RelativeLayout) rootView);
        }

        @Override
        public void updateView(Object model) {
            // The header is given the same root id as the paragraph spans.
            mHeaderHolder.initHeader((Comment) model, mRootChapterId);
            mHeaderHolder.setSearchText(searchText, exactPhrase, searchTitle);
        }
    }
}
