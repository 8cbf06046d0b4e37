/*
 * Lists saved notes through the shared BaseBookSpanFragment flow. It supplies the notes layout in
 * its day or night form, the notes from the database and each note's stored text. It has no type
 * filter and answers true to isScrollToNote.
 */
package king.james.bible.android.fragment.span.bookspan;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.model.BookSpan;

public class NotesBookFragment extends BaseBookSpanFragment {

	@Override
	protected int getToolbarTitleResId() {
		return R.string.notes;
	}

	@Override
	protected int getViewResId() {
		return mPreferences.isNightMode() ? R.layout.activity_notes_n
				: R.layout.activity_notes;
	}

	@Override
	protected void mapViews(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_notes_result);

		noEntries = (LinearLayout) view.findViewById(R.id.no_entries_notes);
	}

	@Override
	protected List<BookSpan> getBookSpanList() {
		return mBibleDataBase.getAllNotes();
	}

	@Override
	protected String getText(BookSpan mBookSpan) {
		// A note carries its own text, unlike a highlight, which is cut from paragraph text.
		return mBookSpan.getText();
	}

	@Override
	protected boolean isScrollToNote() {
		return true;
	}

	@Override
	protected int getDeleteTextResId() {
		return R.string.delete_note;
	}

}
