/*
 * Lists saved highlights on top of BaseBookSpanFragment, with a row of radio buttons that filters
 * them by highlight kind. A radio click stores the matching BookSpanType in mSelectedType, then
 * rebuilds the list and reruns the search. initActions, postUpdateModels and getSearchModels all
 * read the same filtered set through getCurrentModels. The Empty type means no filter. A
 * highlight's text is cut out of its stored paragraph by the span's start and end offsets.
 */
package king.james.bible.android.fragment.span.bookspan;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.dialog.ProgressDialog;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;

public class HighlightsBookFragment extends BaseBookSpanFragment {

	/**
	 * These view ids serve as switch labels in both onClick and setCheckType, so each radio maps
	 * to exactly one BookSpanType.
	 */
	private static final int RADIO_ALL = R.id.highlights_radio_all;

	private static final int RADIO_BLUE = R.id.highlights_radio_blue;

	private static final int RADIO_YELLOW = R.id.highlights_radio_yellow;

	private static final int RADIO_RED = R.id.highlights_radio_red;

	private static final int RADIO_GREEN = R.id.highlights_radio_green;

	private static final int RADIO_ULINE = R.id.highlights_radio_uline;

	/**
	 * Empty stands for all highlights and is the default, so the list starts unfiltered.
	 */
	private BookSpanType mSelectedType = BookSpanType.Empty;

	@Override
	protected int getToolbarTitleResId() {
		return R.string.highlights;
	}

	@Override
	protected int getViewResId() {
		return mPreferences.isNightMode() ? R.layout.activity_highlights_n
				: R.layout.activity_highlights;
	}

	@Override
	protected void mapViews(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_highlights_result);

		noEntries = (LinearLayout) view.findViewById(R.id.no_entries_highlights);

		View radioAll = view.findViewById(RADIO_ALL);
		radioAll.setOnClickListener(this);

		View radioBlue = view.findViewById(RADIO_BLUE);
		radioBlue.setOnClickListener(this);

		View radioYellow = view.findViewById(RADIO_YELLOW);
		radioYellow.setOnClickListener(this);

		View radioRed = view.findViewById(RADIO_RED);
		radioRed.setOnClickListener(this);

		View radioGreen = view.findViewById(RADIO_GREEN);
		radioGreen.setOnClickListener(this);

		View radioUline = view.findViewById(RADIO_ULINE);
		radioUline.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		// The radio is checked before the list is built, so a type set earlier through
		// setSelectedType shows in both the buttons and the list.
		setCheckType();
		
		initList(getCurrentModels());
		
		ProgressDialog.hideProgressDialog();
	}

	/**
	 * Any type without its own radio, Empty included, falls back to the All button. mContainerView
	 * must already hold the inflated layout.
	 */
	private void setCheckType() {
		int viewId;
		switch (mSelectedType) {
		case BackgroundBlue:
			viewId = RADIO_BLUE;
			break;
		case BackgroundYellow:
			viewId = RADIO_YELLOW;
			break;
		case BackgroundPink:
			viewId = RADIO_RED;
			break;
		case BackgroundGreen:
			viewId = RADIO_GREEN;
			break;
		case Underline:
			viewId = RADIO_ULINE;
			break;
		default:
			viewId = RADIO_ALL;
		}

		((RadioButton) mContainerView.findViewById(viewId)).setChecked(true);
	}

	@Override
	protected List<BookmarkBook> getSearchModels() {
		return getCurrentModels();
	}

	@Override
	protected List<BookSpan> getBookSpanList() {
		return mBibleDataBase.getAllHighlights();
	}

	@Override
	protected void postUpdateModels() {
		initList(getCurrentModels());
	}

	@Override
	protected String getText(BookSpan mBookSpan) {
		String text = "";
		// When the span's comment has no paragraphs, the result is an empty string.
		if (!getParagraphList(mBookSpan.getCommentId()).isEmpty()) {
			text = Html.fromHtml(
					getParagraphList(mBookSpan.getCommentId())
							.get(mBookSpan.getPosition()).getText()).toString();

			// The offsets index the plain text left after HTML parsing, in the paragraph chosen by
			// the span's position. For example, start 3 and end 6 on "In the beginning" yield
			// "the".
			text = text.substring(mBookSpan.getStartPosition(),
					mBookSpan.getEndPosition());
		}

		return text;
	}

	@Override
	public void onClick(View v) {
		// After the base handler runs, only the six radio ids change the filter. Any other view
		// keeps the current type but still rebuilds the list and reruns the search.
		super.onClick(v);

		switch (v.getId()) {
		case RADIO_ALL:
			mSelectedType = BookSpanType.Empty;
			break;
		case RADIO_BLUE:
			mSelectedType = BookSpanType.BackgroundBlue;
			break;
		case RADIO_YELLOW:
			mSelectedType = BookSpanType.BackgroundYellow;
			break;
		case RADIO_RED:
			mSelectedType = BookSpanType.BackgroundPink;
			break;
		case RADIO_GREEN:
			mSelectedType = BookSpanType.BackgroundGreen;
			break;
		case RADIO_ULINE:
			mSelectedType = BookSpanType.Underline;
			break;
		default:
			break;
		}

		// The list is rebuilt with the new filter before the search runs; getSearchModels returns
		// the same filtered set.
		initList(getCurrentModels());
		makeSearch();
	}

	private List<BookmarkBook> getCurrentModels() {
		List<BookmarkBook> mCurrentBookmarkBooks;
		// With Empty, the shared mBookmarkBooks list itself is returned. Otherwise a new list
		// keeps only the entries whose span type equals the selection; for example, Underline
		// applied to three highlights of which one is underlined gives a one-item list.
		if (mSelectedType == BookSpanType.Empty) {
			mCurrentBookmarkBooks = mBookmarkBooks;
		} else {
			mCurrentBookmarkBooks = new ArrayList<BookmarkBook>();
			for (BookmarkBook mBookmarkBook : mBookmarkBooks) {
				if (mBookmarkBook.getBookSpan().getBookSpanType() == mSelectedType) {
					mCurrentBookmarkBooks.add(mBookmarkBook);
				}
			}
		}

		return mCurrentBookmarkBooks;
	}

	public BookSpanType getSelectedType() {
		return mSelectedType;
	}

	/**
	 * This only stores the type. The radio and the list follow it on the next initActions.
	 */
	public void setSelectedType(BookSpanType selectedType) {
		mSelectedType = selectedType;
	}

	@Override
	protected int getDeleteTextResId() {
		return R.string.delete_highlight;
	}

}
