/*
 * Bookmarks screen: it takes every bookmark from the database, chooses the bookmarks layout by
 * night mode, and uses text cut from the bookmarked paragraph as each row's text.
 */
package king.james.bible.android.fragment.span.bookspan;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.model.BookSpan;

public class BookmarksBookFragment extends BaseBookSpanFragment implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    @Override
    protected int getToolbarTitleResId() {
        return R.string.bookmarks;
    }

    @Override
    protected int getViewResId() {
        // mPreferences is already set by onCreateView when this is called.
        return mPreferences.isNightMode() ? R.layout.activity_bookmarks_n : R.layout.activity_bookmarks;
    }

    @Override
    protected void mapViews(View parent) {
        mListView = (ListView) parent.findViewById(R.id.lv_bookmarks_result);
        noEntries = (LinearLayout) parent.findViewById(R.id.no_entries_bookmarks);
    }

    @Override
    protected List<BookSpan> getBookSpanList() {
        return mBibleDataBase.getAllBookmarks();
    }

    @Override
    protected String getText(BookSpan mBookSpan) {
        // Uses the paragraph at the span's position, or the first one when the position is 0 or
        // less. HTML is removed first, and the text between the start and end offsets is returned;
        // offsets 3 and 10 give 7 characters. If the comment has no paragraphs, the result is
        // empty.
        String text = "";
        if (!getParagraphList(mBookSpan.getCommentId()).isEmpty()) {
            String mParagraphText = mBookSpan.getPosition() > 0 ?
                    Html.fromHtml(getParagraphList(mBookSpan.getCommentId()).get(mBookSpan.getPosition()).getText()).toString() :
                    Html.fromHtml(getParagraphList(mBookSpan.getCommentId()).get(0).getText()).toString();
            text = mParagraphText.substring(mBookSpan.getStartPosition(),
                    mBookSpan.getEndPosition());
        }
        return text;
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.delete_bookmark;
   }
}
