/*
 * Drives a book page's header: it shows the chapter title, toggles a root bookmark for it and
 * highlights search words in the title. initHeader must run first; it looks up any existing root
 * span id, wires the bookmark button and fills the title. idRoot is the shared state, where -1
 * means no root bookmark, and each button click creates or deletes that span and then refreshes
 * the icon. setSearchText recolours the title already shown, so it depends on the title being set.
 */
package king.james.bible.android.holder;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.Comment;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.view.builder.BookParagraphBuilder;

public class BookPageHeaderHolder {
    private RelativeLayout mHeaderView;
    private TextView mHeaderTextView;

    private ImageView btnBookmark;

    private SpannableStringBuilder builder;

    private String searchText = "";
    private boolean searchTitle = false;
    private boolean exactPhrase = false;

    /**
     * Database id of this header's root bookmark span, or -1 when none exists; both the icon and
     * the click action branch on it.
     */
    private long idRoot = -1;

    private Preferences preferences;

    private int colorText;
    private int colorTextSearch;
    private int colorBackground;

    public BookPageHeaderHolder(RelativeLayout headerView) {
        mHeaderView = headerView;
        preferences = Preferences.getInstance();
        preferences.restore();
        // Colours follow the night-mode setting read once here, so a later mode change is not
        // picked up by this holder. The search text colour uses the opposite mode's title colour,
        // so matches contrast with the rest of the title.
        int colorBackgroundResId = preferences.isNightMode() ? R.color.night_title_book : R.color.day_title_book;
        colorBackground = mHeaderView.getContext().getResources().getColor(colorBackgroundResId);

        int colorTextSearchResId = preferences.isNightMode() ? R.color.day_title_book : R.color.night_title_book;
        colorTextSearch = mHeaderView.getContext().getResources().getColor(colorTextSearchResId);

        int colorTextResId = preferences.isNightMode() ? R.color.night_title_book : R.color.day_title_book;
        colorText = mHeaderView.getContext().getResources().getColor(colorTextResId);
        mapViews(mHeaderView);
    }

    private void mapViews(View view) {
        btnBookmark = (ImageView) mHeaderView.findViewById(R.id.btnBookmark);

        mHeaderTextView = (TextView) view.findViewById(R.id.headerTextView);
    }

    public void initHeader(final Comment mComment, final long rootChapterId) {
        // A null comment leaves the header untouched, with no button listener and idRoot
        // unchanged.
        if (mComment != null) {
            final BookParagraphBuilder mBookParagraphBuilder = new BookParagraphBuilder(mHeaderView.getContext());
            final BibleDataBase dataBase = BibleDataBase.getInstance();

            idRoot = dataBase.getBookSpanRoot(mComment.getId());

            initBookmarkImage();
            btnBookmark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no root span, a header span is built with offset 0 and stored, and the
                    // returned id becomes idRoot. Otherwise the span is deleted and idRoot is
                    // reset to -1, so repeated clicks alternate between the two states.
                    if (idRoot == -1) {
                        BookSpan bookSpan = mBookParagraphBuilder.createHeaderBookSpan(mComment.getId(), mComment.getChapterId(), rootChapterId);
                        bookSpan.setOffsetPosition(0);
                        idRoot = dataBase.createBookSpan(bookSpan);
                        initBookmarkImage();
                    } else {
                        dataBase.deleteBookSpan(idRoot, mComment.getId());
                        idRoot = -1;
                        initBookmarkImage();
                    }
                }
            });

            String title = mComment.getTitle();

            mBookParagraphBuilder.prepareHeaderText(mHeaderTextView, title);
        }
    }

    public void setSearchText(String searchText, boolean exactPhrase, boolean searchTitle) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
        this.searchTitle = searchTitle;
        // The values are stored in every case, but the title is recoloured only when title search
        // is on; otherwise its current styling stays.
        if (searchTitle) {
            updateSearch();
        }

    }

    // Highlights every occurrence of the search words in the header text
    private void updateSearch() {
        // The shown text is already parsed from HTML, so it is taken as it is.
        SpannableString textSp = new SpannableString(mHeaderTextView.getText().toString());

        // Bold and the normal title colour cover the whole text first, and the match spans are
        // layered on top afterwards.
        builder = new SpannableStringBuilder().append(textSp);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, mHeaderTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(colorText), 0, mHeaderTextView.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String[] words;
        // In exact-phrase mode the whole string is one term. Otherwise each space-separated word
        // is matched on its own, so "light day" marks both words wherever they occur.
        words = exactPhrase ? new String[]{searchText} : searchText.split(" ");

        for (String word : words) {
            int index = -1;
            do {
                // Matching ignores case. Each search restarts one past the previous hit, so
                // overlapping hits are found; for example, "aa" in "aaa" matches at 0 and at 1.
                index = builder.toString().toLowerCase().indexOf(word.toLowerCase(), index + 1);
                if (index > -1) {
                    builder.setSpan(new ForegroundColorSpan(colorTextSearch), index, index + word.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new BackgroundColorSpan(colorBackground), index, index + word.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    break;
                }
            } while (index < builder.toString().length());
        }
        mHeaderTextView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * This does not refresh the icon; call initBookmarkImage afterwards to show the new state.
     */
    public void setIdRoot(long idRoot) {
        this.idRoot = idRoot;
    }

    public void initBookmarkImage() {
        btnBookmark.setImageResource(idRoot == -1 ? R.drawable.bookmarks_root_off : R.drawable.bookmarks_root_on);
    }

    public void invalidate() {
        mHeaderView.invalidate();
    }

    public int getHeight() {
        return mHeaderView.getHeight();
    }
}
