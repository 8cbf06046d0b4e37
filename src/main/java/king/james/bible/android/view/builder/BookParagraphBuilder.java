/*
 * Builds the paragraph row views for a book page and works out where a search hit falls on that
 * page. The constructor loads preferences and scales the bookmark, note and bookmark-plus-note
 * marker bitmaps to the current text height once, and every holder built afterwards shares those
 * bitmaps. getPositionSearch finds the first paragraph that contains a search key and passes that
 * paragraph's text to getSearchOffsetCoefficient. That method lays the text out in a throwaway
 * holder to turn the character offset into a fraction of the paragraph's lines. destroy drops the
 * bitmaps and the context, after which no view can be inflated.
 */
package king.james.bible.android.view.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.adapter.holder.ParagraphViewHolder;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.Preferences;

public class BookParagraphBuilder {
    /**
     * Height given to rows whose paragraph is null, in pixels because it is assigned straight to
     * LayoutParams.height.
     */
    private static final int ITEM_DEF_HEIGHT = 2000;

    private Context mContext;
    private Bitmap bookmarkBm;
    private Bitmap bookmarkNoteBm;
    private Bitmap noteBm;
    private Preferences preferences;

    public BookParagraphBuilder(Context mContext) {
        this.mContext = mContext;
        preferences = Preferences.getInstance();
        // Preferences must be restored before initBitmap reads the text size and night mode; the
        // bitmaps keep these values and are not rebuilt if the preferences change later.
        preferences.restore();
        initBitmap();
    }

    private void initBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int textSizeSp = (int) preferences.getTextSize();
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setText("TEXT");
        // Passing 0 for both specs means UNSPECIFIED, so the view reports its natural one-line
        // height.
        textView.measure(0, 0);
        // Marker size is 70% of the measured line height; for example, a 40 px line gives 40 - 12
        // = 28 px markers, and the combined marker becomes 56 by 28.
        int textHeight = textView.getMeasuredHeight() - (int) (textView.getMeasuredHeight() * .3);
        if (preferences.isNightMode()) {
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmarks_sign_n, options);
            bookmarkBm = Bitmap.createScaledBitmap(bm, textHeight, textHeight, true);
            noteBm = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notes_sign_n, options), textHeight, textHeight, true);
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmarks_note_sign_n, options);
            bookmarkNoteBm = Bitmap.createScaledBitmap(bm, textHeight * 2, textHeight, true);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmarks_sign, options);
            bookmarkBm = Bitmap.createScaledBitmap(bm, textHeight, textHeight, true);
            noteBm = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notes_sign, options), textHeight, textHeight, true);
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmarks_note_sign, options);
            bookmarkNoteBm = Bitmap.createScaledBitmap(bm, textHeight * 2, textHeight, true);
        }
    }

    public int getItemDefHeight() {
        return ITEM_DEF_HEIGHT;
    }

    /**
     * A null paragraph yields a placeholder row with the search settings but no text, fixed at
     * ITEM_DEF_HEIGHT; otherwise the row is filled from the model.
     */
    public ParagraphViewHolder getParagraphItemHolder(Paragraph model, int position, int pagerPosition, String searchText, boolean exactPhrase) {
        return model != null ? getItemHolder(model, position, pagerPosition, searchText, exactPhrase) : getEmptyItemHolder(position, pagerPosition, searchText, exactPhrase);
    }

    private ParagraphViewHolder getItemHolder(Paragraph model, int position, int pagerPosition, String searchText, boolean exactPhrase) {
        ParagraphViewHolder mParagraphViewHolder;
        // The layout follows night mode as read on each call, while the marker bitmaps reflect
        // night mode as it was at construction.
        View itemView = View.inflate(mContext, preferences.isNightMode() ? R.layout.fragment_book_page_item_n : R.layout.fragment_book_page_item, null);
        if (position == 0) {
            mParagraphViewHolder = new ParagraphViewHolder(itemView, bookmarkBm, noteBm, bookmarkNoteBm, position);
        } else {
            mParagraphViewHolder = new ParagraphViewHolder(itemView, bookmarkBm, noteBm, bookmarkNoteBm, position);
        }
        mParagraphViewHolder.setPagePosition(pagerPosition);
        mParagraphViewHolder.setSearchText(searchText, exactPhrase);
        mParagraphViewHolder.updateView(model);
        return mParagraphViewHolder;
    }

    private ParagraphViewHolder getEmptyItemHolder(int position, int pagerPosition, String searchText, boolean exactPhrase) {
        ViewGroup view = (RelativeLayout) View.inflate(mContext, preferences.isNightMode() ? R.layout.fragment_book_page_item_n : R.layout.fragment_book_page_item, null);
        ParagraphViewHolder mParagraphViewHolder = new ParagraphViewHolder(view, bookmarkBm, noteBm, bookmarkNoteBm, position);
        mParagraphViewHolder.setPagePosition(pagerPosition);
        mParagraphViewHolder.setSearchText(searchText, exactPhrase);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = ITEM_DEF_HEIGHT;
        view.setLayoutParams(layoutParams);
        return mParagraphViewHolder;
    }

    /**
     * Header bookmark with position -1, an empty 0..0 character range and type Bookmark, stamped
     * with the current time in epoch milliseconds.
     */
    public BookSpan createHeaderBookSpan(long commentId, long chapterId, long rootChapterId) {
        BookSpan bookSpan = new BookSpan();
        bookSpan.setCommentId(commentId);
        bookSpan.setPosition(-1);
        bookSpan.setChapterId(chapterId);
        bookSpan.setChapterRootId(rootChapterId);
        bookSpan.setDate(new Date().getTime());
        bookSpan.setStartPosition(0);
        bookSpan.setEndPosition(0);
        bookSpan.setBookSpanType(BookSpanType.Bookmark);
        return bookSpan;
    }

    /**
     * Returns the index just before the first matching paragraph, plus how far down that paragraph
     * the hit lies; a null list gives (-1, 0). searchText must not be null.
     */
    public PositionReturn getPositionSearch(List<Paragraph> paragraphList, String searchText, int pageWidth, boolean exactPhrase) {
        if (paragraphList != null) {
            int firstVisibleItemPosition = -1;
            int offset = -1;

            String[] key;
            if (exactPhrase) {
                key = new String[1];
                key[0] = searchText.toLowerCase();
            } else {
                // Splitting on single spaces means "light  day" yields an empty key, and indexOf
                // matches an empty key at 0.
                key = searchText.toLowerCase().split(" ");
            }

            for (int i = 0; i < paragraphList.size(); i++) {
                int newOffset = Integer.MAX_VALUE;
                for (int j = 0; j < key.length; j++) {
                    // HTML is stripped before searching, so offsets count visible characters.
                    // Across all keys the smallest non-negative index is kept.
                    int newOffsetTemp = Html.fromHtml(paragraphList.get(i).getText()).toString().toLowerCase().indexOf(key[j].toLowerCase());
                    if (newOffsetTemp < newOffset && newOffsetTemp >= 0) {
                        newOffset = newOffsetTemp;
                    }
                }
                if (newOffset != Integer.MAX_VALUE) offset = newOffset;
                if (offset >= 0) {
                    // The first paragraph with a hit ends the loop; for example, a hit in
                    // paragraph 2 gives position 1.
                    firstVisibleItemPosition = i - 1;
                    break;
                }
            }

            float offsetCoefficient = 0f;
            // With no hit, the position stays -1 and the offset -1, so paragraph 0 is measured
            // with index -1, no line matches, and the coefficient is 0. An empty list fails this
            // check and also gives 0.
            if (firstVisibleItemPosition >= -1 && firstVisibleItemPosition < paragraphList.size() - 1) {
                offsetCoefficient = getSearchOffsetCoefficient(paragraphList.get(firstVisibleItemPosition + 1).getText(), offset, pageWidth, exactPhrase);
            }

            return new PositionReturn(firstVisibleItemPosition, offsetCoefficient);
        }
        return new PositionReturn(-1, 0f);
    }

    public float getSearchOffsetCoefficient(String paragraphText, int index, int pageWidth, boolean exactPhrase) {
        Paragraph mParagraph = new Paragraph();
        mParagraph.setText(paragraphText);
        ParagraphViewHolder mParagraphViewHolder = getParagraphItemHolder(mParagraph, 0, 0, "", exactPhrase);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
        // The width is exactly pageWidth so text wraps as on the page, and a height spec of 0 lets
        // it grow freely.
        mParagraphViewHolder.itemView.measure(widthMeasureSpec, 0);
        TextView tv = mParagraphViewHolder.getTextSpan();
        Layout layout = tv.getLayout();
        int lineNumber = 0;
        for (int j = 0; j < tv.getLineCount(); j++) {
            if (layout.getLineEnd(j) >= index && (index >= layout.getLineStart(j))) {
                lineNumber = j + 1;
                break;
            }
        }

        if (tv.getLineCount() < 1) return 0f;
        return (float) lineNumber / (float) tv.getLineCount();
    }

    /**
     * Preferences are restored on each call so the header follows the current typeface, size (one
     * sp above the body), spacing multiplier and night colour. The title is concatenated raw into
     * HTML, so any markup in it is interpreted.
     */
    public void prepareHeaderText(TextView headerTextView, String title) {
        preferences.restore();
        headerTextView.setTypeface(preferences.getTypeface());
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) preferences.getTextSize() + 1);
        headerTextView.setLineSpacing(0, preferences.getSpacing());
        headerTextView.setText(Html.fromHtml((preferences.isNightMode() ? "<font color='#bfbfbf'><b>" : "<font color='#9e2d0b'><b>") + title + "</b></font>"));
    }

    /**
     * After this, building holders fails because inflation needs the context.
     */
    public void destroy() {
        bookmarkBm = null;
        bookmarkNoteBm = null;
        noteBm = null;
        mContext = null;
    }
}
